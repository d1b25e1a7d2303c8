/*
 * Runs MainActivity against a real BackControlService bound through Host. HDMI and Bluetooth state
 * are changed from outside while the tests check the three state icons, the CustomDialog status
 * message and the info panel's tabs.
 */
package com.ixtanex.control.controlbyhdmibtcn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.control.controlbyhdmibtcn.common.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.reset();
        Host.bindService();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private void start() {
        // setup() takes the activity through create, start and resume; idling then runs the work
        // posted to the main looper.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
    }

    private int icon(int id) {
        // Compares by the resource id the drawable was created from, so tests match against
        // R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String status() {
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        // null means no status is on screen; the cast assumes the latest dialog is the
        // CustomDialog status dialog.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.msg)).getText().toString() : null;
    }

    @Test
    public void iconsAndStatusFollowTheServiceUntilBothAreConnected() throws Exception {
        // The car is reported over A2DP so the service has a device to connect to once HDMI is
        // plugged in.
        Host.carOverA2dp();
        start();
        assertEquals(activity.getString(R.string.notify_msg_hdmi_bt), status());
        assertEquals(R.drawable.hdmi_disconnected, icon(R.id.hdmi_state));
        assertEquals(R.drawable.bt_disconnected, icon(R.id.bt_state));

        Host.hdmi(true);
        // The Bluetooth icon is awaited because the connection completes on service threads; once
        // it is up, the status dialog is hidden.
        Host.await(() -> icon(R.id.bt_state) == R.drawable.bt_connected);
        assertEquals(R.drawable.hdmi_connected, icon(R.id.hdmi_state));
        assertEquals(R.drawable.connected, icon(R.id.control_state));
        assertEquals(null, status());

        Host.hdmi(false);
        // Unplugging HDMI alone brings back a status asking only for HDMI and switches the control
        // icon off.
        assertEquals(activity.getString(R.string.notify_msg_hdmi), status());
        assertEquals(R.drawable.hdmi_disconnected, icon(R.id.hdmi_state));
        assertEquals(R.drawable.disconnected, icon(R.id.control_state));
    }

    @Test
    public void hdmiWithoutBluetoothAsksForBluetooth() {
        // No A2DP car is set up here, so after plugging in only the Bluetooth prompt remains.
        start();
        Host.hdmi(true);
        assertEquals(R.drawable.hdmi_connected, icon(R.id.hdmi_state));
        assertEquals(activity.getString(R.string.notify_msg_bt), status());
    }

    @Test
    public void infoButtonTogglesTheInfoPanelAndItsTabs() {
        start();
        View info = activity.findViewById(R.id.rel_info);
        View control = activity.findViewById(R.id.control_state);
        assertEquals(View.GONE, info.getVisibility());

        // The first click swaps the control icon for the info panel, opened on the version tab
        // showing 1.0.
        activity.findViewById(R.id.info_state).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.GONE, control.getVisibility());
        assertEquals(R.drawable.btn_home_state, icon(R.id.info_state));
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_version_info).getVisibility());

        // Each tab shows its own panel and hides the one before, and the usage tab's pager holds
        // three pages.
        activity.findViewById(R.id.tab_copyright).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_copyright).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.version).getVisibility());

        activity.findViewById(R.id.tab_use).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_use).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rel_copyright).getVisibility());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());

        activity.findViewById(R.id.tab_version).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.version).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rel_use).getVisibility());

        // A second click on the info button restores the control view.
        activity.findViewById(R.id.info_state).performClick();
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(View.VISIBLE, control.getVisibility());
    }
}
