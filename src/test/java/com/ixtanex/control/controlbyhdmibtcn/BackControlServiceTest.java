/*
 * Drives BackControlService as the phone side of the car link. Host broadcasts HDMI plug changes,
 * carSends feeds bytes into the shadow socket's input, and sent() splits what the service wrote to
 * the output sink into packets. Results are checked through the binder's registered callback, the
 * window manager's views, system settings and the static flags in Common. Host.await polls the
 * main looper, where the service's threads post their work. Host.reset runs before and after each
 * test because those threads and flags outlive a test.
 */
package com.ixtanex.control.controlbyhdmibtcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.ixtanex.control.controlbyhdmibtcn.common.Common;
import com.ixtanex.control.controlbyhdmibtcn.service.BackControlService;
import com.ixtanex.control.controlbyhdmibtcn.service.GuardService;
import com.ixtanex.control.controlbyhdmibtcn.service.IBinderCallback;
import com.ixtanex.control.controlbyhdmibtcn.service.IBinderControlState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Jobs 6 to 11; the car unit is the Bluetooth socket's streams. */
@RunWith(RobolectricTestRunner.class)
public class BackControlServiceTest {
    private BackControlService service;
    private IBinderControlState binder;
    private BluetoothDevice car;
    /**
     * Synchronized so the test thread can read it while callbacks add to it; BT and HDMI messages
     * land here in arrival order.
     */
    private final List<String> told = Collections.synchronizedList(new ArrayList<>());
    /**
     * Grows across calls: reading the sink consumes it, so each sent() call appends only the
     * packets written since the last one.
     */
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() {
        Host.reset();
        car = Host.carOverA2dp();
        service = Robolectric.setupService(BackControlService.class);
        binder = (IBinderControlState) service.onBind(null);
        binder.registCallBack(new IBinderCallback() {
            public void notifyBtState(String message) { told.add(message); }
            public void notifyHdmiState(String message) { told.add(message); }
            public void notifyHeartState(String message) { }
            public void notifyData(String message) { }
        });
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private BluetoothSocket socket() throws IOException {
        // Every helper reaches the car through this call, expecting the streams of the socket the
        // service connected for the same device and UUID.
        return car.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    private void plugAndConnect() throws Exception {
        Host.hdmi(true);
        Host.await(() -> binder.getConnectState() == 3 && Common.BT_CONNECT_FLAG);
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    private void carSends(int... bytes) throws Exception {
        shadowOf(socket()).getInputStreamFeeder().write(bytes(bytes));
        shadowOf(socket()).getInputStreamFeeder().flush();
    }

    /** The packets the phone has written to the car so far, split by their length field. */
    private List<String> sent() {
        try {
            DataInputStream sink = new DataInputStream(shadowOf(socket()).getOutputStreamSink());
            // Needs a whole 3-byte header first. For example, 2,0,4 gives length 4, so the array
            // grows to 4, one more byte is read, and the packet is recorded as "[2, 0, 4, 1]".
            while (sink.available() >= 3) {
                byte[] packet = new byte[3];
                sink.readFully(packet);
                packet = Arrays.copyOf(packet, ((packet[1] & 0xFF) << 8) | (packet[2] & 0xFF));
                sink.readFully(packet, 3, packet.length - 3);
                sent.add(Arrays.toString(packet));
            }
        } catch (IOException e) {
            // Rethrown unchecked because sent() runs inside BooleanSupplier lambdas, which cannot
            // throw IOException.
            throw new AssertionError(e);
        }
        return sent;
    }

    private void awaitSent(int... packet) throws Exception {
        // Packets are compared as Arrays.toString strings, since byte arrays have no value
        // equality for contains.
        String expected = Arrays.toString(bytes(packet));
        Host.await(() -> sent().contains(expected));
    }

    private void assertNotSent(int... packet) throws Exception {
        // An absence cannot be awaited, so the service threads get a fixed 300 ms before the
        // check.
        Thread.sleep(300);
        Host.idle();
        assertFalse(sent().contains(Arrays.toString(bytes(packet))));
    }

    private List<View> windows() {
        ShadowWindowManagerImpl manager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return manager.getViews();
    }

    private void answerPopup(int button) throws Exception {
        carSends(8, 0, 4, 0);
        // Per these tests, the car packet 8,0,4,0 makes the service add one window. Its button is
        // clicked, and the window must be gone right after the click.
        Host.await(() -> windows().size() == 1);
        windows().get(0).findViewById(button).performClick();
        assertTrue(windows().isEmpty());
    }

    private int setting(String name) {
        return Settings.System.getInt(service.getContentResolver(), name, -1);
    }

    @Test
    public void hdmiPlugTurnsBluetoothOnConnectsTheCarAndUnplugResets() throws Exception {
        // Bluetooth starts off, so the test shows that plugging in HDMI is what turns it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        plugAndConnect();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(1, setting("user_rotation"));
        assertEquals(0, setting("accelerometer_rotation"));
        // Exactly two callback messages are expected so far, in this order.
        assertEquals(Arrays.asList("HdmiConnect:true", "1"), told);

        carSends(8, 0, 4, 0);
        Host.await(() -> windows().size() == 1);
        Host.hdmi(false);
        assertTrue(windows().isEmpty());
        // Unplugging must close the open window at once and reset the static control flag and the
        // rotation.
        assertEquals(-1, Common.IS_CONTROL_FLAG);
        assertEquals(0, setting("user_rotation"));
        assertEquals("HdmiConnect:false", told.get(2));
    }

    @Test
    public void sppLinkSplitsTheStreamIntoPacketsAndReportsLoss() throws Exception {
        Common.getVersion(service);
        plugAndConnect();
        answerPopup(R.id.btnOk);
        awaitSent(2, 0, 4, 1);
        // The stream 3,0,3,5,0,3,3,0,3 arrives in three writes that cut across packets; split by
        // bytes 1-2, it holds [3,0,3], [5,0,3] and [3,0,3].
        carSends(3, 0, 3, 5, 0);
        carSends(3, 3);
        carSends(0, 3);
        awaitSent(6, 0, 8, 1, 64, 1, 214, 1);
        awaitSent(4, 0, 4, 1);
        // Two [4, 0, 4, 1] answers show that both [3, 0, 3] packets were read despite the split
        // writes.
        Host.await(() -> Collections.frequency(sent(), "[4, 0, 4, 1]") == 2);

        // Ending the input stream ends the link: the service must drop to state 0 and report "0"
        // last.
        shadowOf(socket()).getInputStreamFeeder().close();
        Host.await(() -> binder.getConnectState() == 0 && !Common.BT_CONNECT_FLAG);
        assertEquals("0", told.get(told.size() - 1));
    }

    @Test
    public void failedConnectionIsReported() throws Exception {
        shadowOf(socket()).setConnectException(new IOException("refused"));
        socket().close();
        Host.hdmi(true);
        // The failed connect must surface as a "0" message, with state 0 and the flag cleared.
        Host.await(() -> told.contains("0"));
        assertEquals(0, binder.getConnectState());
        assertFalse(Common.BT_CONNECT_FLAG);
    }

    @Test
    public void nothingButTheAnswerIsSentBeforeTheUserAccepts() throws Exception {
        plugAndConnect();
        carSends(3, 0, 3);
        // Before the popup is answered, a car request gets no reply at all.
        assertNotSent(4, 0, 4, 0);
        assertTrue(sent().isEmpty());
        answerPopup(R.id.btnCancel);
        // Cancel is answered with 2,0,4,0, where OK elsewhere gives 2,0,4,1. Afterwards requests
        // still go unanswered, which leaves that single packet.
        awaitSent(2, 0, 4, 0);
        carSends(3, 0, 3);
        assertNotSent(4, 0, 4, 0);
        assertEquals(1, sent().size());
    }

    @Test
    public void acceptedCarRequestsAreAnswered() throws Exception {
        plugAndConnect();
        answerPopup(R.id.btnOk);
        carSends(9, 0, 3);
        // The car packet 9,0,3 must start an activity with CATEGORY_HOME.
        Host.await(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        assertTrue(shadowOf(Host.app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Switching the qualifiers to landscape and broadcasting the configuration change must
        // produce 48,0,4,0.
        RuntimeEnvironment.setQualifiers("+land");
        Host.app().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        awaitSent(48, 0, 4, 0);

        carSends(8, 0, 4, 1);
        // 8,0,4,1 sets the control flag to 0 without a window, and once HDMI is unplugged even
        // 8,0,4,0 opens none.
        Host.await(() -> Common.IS_CONTROL_FLAG == 0);
        assertTrue(windows().isEmpty());
        Host.hdmi(false);
        carSends(8, 0, 4, 0);
        Thread.sleep(300);
        Host.idle();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void heartbeatAndTopAppReportOncePerChange() throws Exception {
        plugAndConnect();
        answerPopup(R.id.btnOk);
        awaitSent(7, 0, 3);
        topApp(BuildConfig.APPLICATION_ID);
        awaitSent(17, 0, 4, 1);
        // Waiting past one more heartbeat proves that the unchanged top app is not reported again.
        int heartbeats = Collections.frequency(sent(), "[7, 0, 3]");
        Host.await(() -> Collections.frequency(sent(), "[7, 0, 3]") > heartbeats);
        assertEquals(1, Collections.frequency(sent(), "[17, 0, 4, 1]"));
        topApp("com.example.other");
        awaitSent(17, 0, 4, 0);
    }

    private void topApp(String name) {
        android.app.ActivityManager.RunningAppProcessInfo top = new android.app.ActivityManager.RunningAppProcessInfo();
        top.processName = name;
        // Makes this the only running process the ActivityManager shadow returns, with importance
        // 100 and process state 2.
        top.importance = 100;
        top.processState = 2;
        shadowOf((android.app.ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(top));
    }

    @Test
    public void notificationShowsWhileBothAreConnectedAndOpensTheMainScreen() throws Exception {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        plugAndConnect();
        // Notification 99 must exist while both links are up, must be non-clearable and must open
        // MainActivity; it is gone once both are down.
        Notification notification = shadowOf(manager).getNotification(99);
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        Host.hdmi(false);
        shadowOf(socket()).getInputStreamFeeder().close();
        Host.await(() -> shadowOf(manager).getNotification(99) == null);
    }

    @Test
    public void guardAndBackgroundServiceStartEachOther() throws Exception {
        Host.await(() -> started("com.ixtanex.bt.control.guardservice"));
        // Cleared so the second wait sees only the starts made after GuardService was set up.
        shadowOf(Host.app()).clearStartedServices();
        Robolectric.setupService(GuardService.class);
        Host.await(() -> started("com.ixtanex.bt.control.service"));
    }

    private boolean started(String action) {
        for (Intent intent : shadowOf(Host.app()).getAllStartedServices()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
