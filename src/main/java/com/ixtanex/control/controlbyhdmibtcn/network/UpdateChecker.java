/*
 * Checks a server XML file for a newer version code, then downloads and installs the APK.
 * checkForUpdates fetches and parses the XML on a background thread and posts the result to a
 * Handler, which compares it with the installed versionCode and updates MainActivity. downLoadApk
 * takes the next address from urlList, which parseXml fills, and starts DownloadService.
 * DownloadReceiver turns the service's progress codes into dialog updates, retries with the next
 * address on -100, and on 100 opens the package installer and kills the process. The context
 * passed in must be a MainActivity, because its fields are written through casts.
 */
package com.ixtanex.control.controlbyhdmibtcn.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixtanex.control.controlbyhdmibtcn.MainActivity;
import com.ixtanex.control.controlbyhdmibtcn.R;
import com.ixtanex.control.controlbyhdmibtcn.common.CustomProgressDialog;
import com.ixtanex.control.controlbyhdmibtcn.common.NetWorkUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class UpdateChecker {
    private static final String TAG = "UpdateChecker";
    private Context mContext;
    private String mCheckUrl;
    private Thread mThread;
    private AppVersion mAppVersion;
    /**
     * Handler what code for a failed check; a successful parse is posted with what 1.
     */
    final static private int CONNECT_FAIL = 0;
    private DownloadReceiver dReceiver;
    private ImageView mSatutsView;
    private File apkFile;
    private CustomProgressDialog progressDialog;
    private Activity activity;
    /**
     * Set when a 100 report is handled, so any later 100 report is ignored; each downLoadApk call
     * clears it again.
     */
    private boolean isUpdate = false;

    List<String> urlList = null;  // 用来存储获取的apk下载地址  下载失败时尝试下一个地址

    /**
     * Builds the progress dialog once at zero; the same dialog is reused for every download and
     * retry.
     */
    public UpdateChecker(Context context) {
        mContext = context;
        progressDialog = new CustomProgressDialog(mContext, R.style.dialog, null);
        progressDialog.setProgressPercent(0);
        progressDialog.setDialogProgress(0);
    }

    public void setCheckUrl(String url) {
        mCheckUrl = url;
    }

    public void setSatateView(ImageView imageView) {
        mSatutsView = imageView;
    }

    public CustomProgressDialog getCustomProgressDialog() {
        if (progressDialog != null) {
            return progressDialog;
        }
        return null;
    }

    /**
     * Does nothing when setCheckUrl has not been called.
     */
    public void checkForUpdates() {
        if (mCheckUrl == null) {
            return;
        }
        // Built without a Looper argument, so it binds to the calling thread's looper:
        // checkForUpdates must run on a thread that has one, and handleMessage runs there.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    mAppVersion = (AppVersion) msg.obj;
                    if (mAppVersion != null) {
                        try {
                            ((MainActivity)mContext).isCheckForDate = true;
                            PackageManager packageManager = mContext.getPackageManager();
                            PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                            int version = packInfo.versionCode;
                            // For example, server code 12 against installed 11 flags a new
                            // version, while 11 or lower passes null to updateVersionText.
                            if (mAppVersion.getApkCode() > version) {
                               ((MainActivity)mContext).isNewVersionClick = true;
                               ((MainActivity)mContext).updateVersionText(mAppVersion);
                            }else{
                                ((MainActivity)mContext).updateVersionText(null);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                }else if (msg.what == CONNECT_FAIL) {
                    ((MainActivity)mContext).isCheckForDate = true;
                    // Failures are posted from getServerAppInfo; besides this toast, the version
                    // button is enabled again so the user can retry.
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.connect_fail),Toast.LENGTH_LONG).show();
                    ((MainActivity)mContext).setEnabledVersionBtn(true);
                }
            }
        };
        // The thread posts only success, because getServerAppInfo has already posted CONNECT_FAIL
        // whenever it returns null; so each check delivers exactly one message.
        mThread = new Thread() {
            public void run() {
                Message msg = new Message();
                AppVersion appVersion = getServerAppInfo(handler);
                if (appVersion != null) {
                    Log.e(TAG, appVersion.toString());
                    msg.what = 1;
                    msg.obj = appVersion;
                    handler.sendMessage(msg);
                }
            }
        };
        mThread.start();
    }

    /**
     * Returns the parsed version, or null after CONNECT_FAIL has been sent to the handler; the
     * stream and the connection are released in finally on every path.
     */
    protected AppVersion getServerAppInfo(Handler handler ) {
        HttpURLConnection conn = null;
        InputStream is = null;
        AppVersion appVersion = null;

        try {
            URL mUrl = new URL(mCheckUrl);
            conn = (HttpURLConnection) mUrl.openConnection();

            // 设置参数
            conn.setDoInput(true);  // 需要输入
            conn.setDoOutput(true);  // 需要输出
            conn.setRequestMethod("GET"); // 设置GET 方式
            conn.setUseCaches(false);
            // Wi-Fi gets 3-second connect and read timeouts, and any other network gets 5 seconds.
            if (NetWorkUtils.isWifi(mContext)) {
                conn.setConnectTimeout(3 * 1000); // 设置连接超时时间
                conn.setReadTimeout(3 * 1000);    // 设置读取数据超时时间 
                Log.e("TAG isWifi ", "isWifi");
            }else{
                conn.setConnectTimeout(5 * 1000); // 设置连接超时时间
                conn.setReadTimeout(5 * 1000);    // 设置读取数据超时时间 
                Log.e("TAG IS3g ", "3g");
            }

            conn.connect(); // 建立连接
            int code = conn.getResponseCode(); // 获取返回码
            // Only 200 counts as success; any other status code is reported as CONNECT_FAIL.
            if (code == 200) { // 返回成功
                is = conn.getInputStream(); // 取得输入流
                appVersion = parseXml(is);
                if (appVersion == null) {
                    Message msg = Message.obtain();
                    msg.what = CONNECT_FAIL;
                    handler.sendMessage(msg);
                    Log.e(TAG, "CONNECT_FAIL if " );
                }
            } else {
                Message msg = Message.obtain();
                msg.what = CONNECT_FAIL;
                handler.sendMessage(msg);
                Log.e(TAG, "CONNECT_FAIL else " );
            }
        } catch (Exception e) {
            Message msg = Message.obtain();
            msg.what = CONNECT_FAIL;
            handler.sendMessage(msg);
            Log.e(TAG, "http post error", e);
        } finally {
            if(is != null){
                   try {
                       is.close();
                   } catch (IOException e) {
                       e.printStackTrace();
                   }
               }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return appVersion;
    }

    /**
     * 解析xml
     */
    private AppVersion parseXml(InputStream is) {
        // Replaced on every parse, so a new check drops any addresses left over from an earlier
        // one.
        urlList = new ArrayList<String>();
        XmlPullParser parser = Xml.newPullParser();
        // Tags missing from the XML leave AppVersion's defaults; a non-numeric versionCode makes
        // parseInt throw, and the method returns null.
        AppVersion info = new AppVersion();
        try {
            parser.setInput(is, "utf-8"); // 设置输入流
            int eventType = parser.getEventType(); // 获取事件类型
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: // 获取标记名
                        if ("versionCode".equals(parser.getName())) {
                            String versionCode = parser.nextText();
                            info.setApkCode(Integer.parseInt(versionCode));
                        } else if ("url".equals(parser.getName())) {
                            String urlPath = parser.nextText();
                            // Each url tag overwrites apkUrl, so apkUrl ends as the last address,
                            // while urlList keeps them all in document order.
                            info.setApkUrl(urlPath);
                            urlList.add(urlPath);
                        } else if("versionName".equals(parser.getName())){
                           String versionName = parser.nextText();
                           info.setVersionName(versionName);
                        }
                        break;
                }
                eventType = parser.next(); // 下一个
            }
            Log.v("xy", "urlList:" + urlList.size());
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The apkUrl argument is overwritten: the address always comes from the front of urlList and
     * is removed, so a retry gets the next one. urlList must be non-empty here, otherwise get(0)
     * throws.
     */
    public void downLoadApk(String apkUrl, Activity activity) {

        apkUrl = urlList.get(0);
        Log.v("xy","downLoadApk apkurl:" + apkUrl);
        urlList.remove(0);
      this.activity = activity;
      // Cleared so that this download's 100 report is handled even if an earlier download already
      // reached 100.
      isUpdate = false;
      progressDialog.setProgressPercent(0);
        progressDialog.setDialogProgress(0);   
        ((MainActivity)mContext).isNewVersionClick = false;
        ((MainActivity)mContext).iv_downloadicon.setVisibility(View.GONE); 
     
        // start new service to downloading apk file from server
        String destinationPath = activity.getExternalFilesDir("apk").getAbsolutePath();
        File path = Environment.getExternalStoragePublicDirectory(destinationPath);
        if (!path.exists() || !path.isDirectory()) {
            path.mkdirs();
        }
        // The file name is fixed, so each download or retry overwrites the same file.
        String filename = "ControlByHdmiBtCn.apk";
        String destination = destinationPath + "/" + filename;
        apkFile = new File(destination);
        if (progressDialog != null) {
            progressDialog.show();

        }

        // The Handler binds to the calling thread, so onReceiveResult, and any retry it starts,
        // runs on that thread.
        dReceiver = new DownloadReceiver(new Handler());
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("url", apkUrl);
        intent.putExtra("dest", destination);

        intent.putExtra("receiver", dReceiver);
        mContext.startService(intent);

    }
    /**
     * Dismisses the dialog only if it is still showing.
     */
    public void stopSelf(){
        Intent intent = new Intent(mContext,
                DownloadService.class);
        mContext.stopService(intent);
        Log.e("stopSelf", "stopSelf");
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        
    }

    /**
     * Inner class, receive download result of DownloadService
     */
    private class DownloadReceiver extends ResultReceiver {

        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Every report, -100 included, is written to the dialog before the branches below run.
            if (resultCode == DownloadService.UPDATE_PROGRESS) {
                ImageView iv_state_update = ((MainActivity)activity).iv_state_update;
                ((MainActivity)mContext).iv_downloadicon.setVisibility(View.GONE);
                int progress = resultData.getInt("progress");
                progressDialog.setDialogProgress(progress);
                progressDialog.setProgressPercent(progress);  
                iv_state_update.setVisibility(View.VISIBLE);
                // With addresses left, downLoadApk restarts on the next one; for example, three
                // url tags give at most three attempts before the fail toast.
                if (progress == -100) {
                    
                    if (urlList.size() > 0) {
                        Log.v("xy", "downLoadApk" + urlList.size());
                        downLoadApk("", activity);
                    } else {
                        
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    ((MainActivity)mContext).iv_downloadicon.setVisibility(View.GONE);  
                    iv_state_update.setVisibility(View.INVISIBLE);
                    ((MainActivity)mContext).setEnabledVersionBtn(true);
                    Toast.makeText(mContext,mContext.getResources().getString(R.string.fail), Toast.LENGTH_LONG).show();
                   }
                } else if (progress == 100 && !isUpdate) {
                    mSatutsView.setVisibility(View.GONE);
                    ((MainActivity)mContext).iv_downloadicon.setVisibility(View.GONE); 
                    isUpdate = true;
                    progressDialog.dismiss();
                    iv_state_update.setVisibility(View.INVISIBLE);
                    ((MainActivity)mContext).isNewVersionClick = false;
                    // chmod runs as a separate process that builder.start does not wait for; mode
                    // 644 makes the file readable by all users.
                    String[] command = { "chmod", "644", apkFile.toString() };  

                        try {

                            ProcessBuilder builder = new ProcessBuilder(command);

                            builder.start();

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apkFile),
                                    "application/vnd.android.package-archive");

                            mContext.startActivity(intent);

                            // Killing the process right after startActivity ends this app and
                            // leaves only the installer screen.
                            android.os.Process.killProcess(android.os.Process.myPid());

                        } catch (Exception e) {
                            ((MainActivity)mContext).setEnabledVersionBtn(true);
                            Toast.makeText(mContext,mContext.getResources().getString(R.string.fail), Toast.LENGTH_LONG).show();
                       }
                  
                }
            }
        }
    }
}
