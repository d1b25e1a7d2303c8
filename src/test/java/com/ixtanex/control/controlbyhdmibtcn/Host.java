package com.ixtanex.control.controlbyhdmibtcn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ixtanex.control.controlbyhdmibtcn.common.Common;
import com.ixtanex.control.controlbyhdmibtcn.common.Constants;
import com.ixtanex.control.controlbyhdmibtcn.service.BackControlService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.function.BooleanSupplier;

/** Android's part in the tests: binding, Bluetooth devices, broadcasts, and the app's service threads. */
final class Host {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates BackControlService and hands its binder to whoever binds its action, as Android does. */
    static BackControlService bindService() {
        BackControlService service = Robolectric.setupService(BackControlService.class);
        Intent bind = new Intent("com.ixtanex.bt.control.service").setPackage(BuildConfig.APPLICATION_ID);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app(), BackControlService.class), service.onBind(bind));
        return service;
    }

    /** The car unit as a device that Android reports connected over A2DP. */
    static BluetoothDevice carOverA2dp() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(car, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        return car;
    }

    static void hdmi(boolean plugged) {
        app().sendBroadcast(new Intent(Constants.ACTION_HDMI_PLUGGED).putExtra("state", plugged));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the app's threads post to it. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The app's service threads run until their service is destroyed, which no test does, and its flags are static: clear both between tests. */
    @SuppressWarnings("deprecation")
    static void reset() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread != Thread.currentThread() && runsAppCode(thread)) {
                thread.stop();
            }
        }
        Common.HDMI_CONNECT_FLAG = false;
        Common.BT_CONNECT_FLAG = false;
        Common.APP_RUNNING_FLAG = false;
        Common.IS_CONTROL_FLAG = -1;
        Common.LAST_TOP_ACTIVITY = "";
        Common.IS_GET_BT_ADDRESS_TO_CONNECT = false;
    }

    private static boolean runsAppCode(Thread thread) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getClassName().startsWith("com.ixtanex.")) {
                return true;
            }
        }
        return false;
    }
}
