/*
 * Holds process-wide static flags and helpers: launching and detecting the home screen, finding
 * the foreground package, keeping two one-way boolean preferences, loading a package whitelist
 * from assets, and reading the app's own version. isHome joins getHomesPackage with getTopActivity
 * by checking whether the foreground name is one of the launcher package names. The whitelist is
 * shared static state, so isInWhiteList returns false for everything until readWhiteListFile has
 * run, and each later read replaces the list. Both preferences live in one private file and are
 * paired getter to saver by key.
 */
package com.ixtanex.control.controlbyhdmibtcn.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Common {
    /**
     * Plain static state shared by every caller in the process; in this class only version_code
     * and whiteLists are ever assigned, so the other flags keep their values until code elsewhere
     * changes them.
     */
    public static boolean HDMI_CONNECT_FLAG = false;
    public static boolean BT_CONNECT_FLAG = false;
    public static boolean APP_RUNNING_FLAG = false;
    public static boolean IS_HOME_FLAG = true;
    public static int IS_CONTROL_FLAG = -1;
    public static String LAST_TOP_ACTIVITY = "";
    public static boolean IS_GET_CONNECTED_ADDRESS = false;
    public static boolean IS_GET_BT_ADDRESS_TO_CONNECT = false;
    public static byte version_code = 0;
    public static List<String> whiteLists = new ArrayList();
    static String TAG = "jdoe";

    public static void goHome(Context mContext) {
        Intent mHomeIntent = new Intent("android.intent.action.MAIN");
        // NEW_TASK lets a non-activity context start the launcher without an exception, and
        // CLEAR_TOP removes activities stacked above an existing launcher instance in its task.
        mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mHomeIntent.addCategory("android.intent.category.HOME");
        mContext.startActivity(mHomeIntent);
    }

    public static boolean isHome(Context mContext) {
        List<String> homePackages = getHomesPackage(mContext);
        if (homePackages != null && homePackages.size() > 0) {
            // On newer platforms getTopActivity returns a process name, so this matches only when
            // the launcher's process carries its package name.
            return homePackages.contains(getTopActivity(mContext));
        }
        return false;
    }

    public static List<String> getHomesPackage(Context mContext) {
        List<String> names = new ArrayList<>();
        PackageManager packageManager = mContext.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        // MATCH_DEFAULT_ONLY keeps only home activities that also declare the DEFAULT category;
        // with several launchers installed, each one is listed.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    public static String getTopActivity(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService("activity");
        if (manager == null) {
            return null;
        }
        // Up to KITKAT_WATCH, getRunningTasks(1) still reports another app's top task; later
        // releases restrict it to the caller's own tasks, so the process-list branch below handles
        // them.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
            if (runningTaskInfos == null || runningTaskInfos.isEmpty()) {
                return null;
            }
            ComponentName componentName = runningTaskInfos.get(0).topActivity;
            if (componentName == null) {
                return null;
            }
            return componentName.getPackageName();
        }
        // processState is hidden, so it is read by reflection to find the foreground process brought to front
        Field processStateField;
        try {
            processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppList = manager.getRunningAppProcesses();
        if (runningAppList == null || runningAppList.isEmpty()) {
            return null;
        }
        ActivityManager.RunningAppProcessInfo processInInfo = null;
        // Several processes can share IMPORTANCE_FOREGROUND, so the hidden state narrows the match
        // to the one holding this value.
        int PROCESS_STATE_TOP = 2;
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppList) {
            if (appProcess != null && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                int foregroundState;
                try {
                    // A reflection failure on any one process ends the whole lookup with null
                    // instead of skipping that process.
                    foregroundState = processStateField.getInt(appProcess);
                } catch (Exception e2) {
                    return null;
                }
                if (foregroundState == PROCESS_STATE_TOP) {
                    processInInfo = appProcess;
                    // The first match in list order wins.
                    break;
                }
            }
        }
        if (processInInfo == null) {
            return null;
        }
        // processName is the package name unless the process was declared with a custom name, such
        // as one with a ":remote" suffix.
        return processInInfo.processName;
    }

    public static boolean getSaveFirstFlag(Context mContext) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("ixtanex_control", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reads as first use until saveFirstFlag writes
        // false; nothing here sets it back.
        boolean flag = mySharedPreferences.getBoolean("first_user", true);
        return flag;
    }

    public static void saveFirstFlag(Context mContext) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("ixtanex_control", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("first_user", false);
        // commit writes synchronously and blocks the caller until the file is written; its boolean
        // result is not checked.
        editor.commit();
    }

    public static boolean getSavePermission(Context mContext) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("ixtanex_control", Context.MODE_PRIVATE);
        // Reads false until savePermission has run; the stored value only ever moves to true.
        boolean flag = mySharedPreferences.getBoolean("permission", false);
        return flag;
    }

    public static void savePermission(Context mContext) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("ixtanex_control", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("permission", true);
        editor.commit();
    }

    public static void readWhiteListFile(Context mContext) {
        Log.v(TAG, "readWhiteListFile start");
        // The list is replaced rather than cleared, so a caller still holding the list from
        // getWhiteList keeps the old entries.
        whiteLists = new ArrayList();
        Properties pro = new Properties();
        try {
            InputStream is = mContext.getAssets().open("whiteList.properties");
            pro.load(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Entries are split on semicolons without trimming: "a;b;" gives [a, b] because split
        // drops trailing empty strings, while "a;;b" keeps an empty entry between them.
        String[] tempList = pro.getProperty("whiteList").split(";");
        for (int i = 0; i < tempList.length; i++) {
            whiteLists.add(tempList[i]);
            Log.v(TAG, "whitelist" + i + ":" + tempList[i]);
        }
        Log.v(TAG, "readWhiteListFile end");
    }

    public static List<String> getWhiteList() {
        return whiteLists;
    }

    public static boolean isInWhiteList(String pkgName) {
        List<String> tempLists = getWhiteList();
        // Exact, case-sensitive match against the loaded entries.
        return tempLists.contains(pkgName);
    }

    public static String getVersion(Context mContext) {
        String version = "";
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            version = info.versionName;
            // The cast keeps only the low eight bits, so versionCode 300 is stored as 44.
            version_code = (byte) info.versionCode;
            Log.v("jd", "version_code:" + version_code);
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            // When the package lookup throws, version_code keeps its previous value.
            return "";
        }
    }
}
