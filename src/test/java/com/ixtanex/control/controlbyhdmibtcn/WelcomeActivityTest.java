/*
 * Checks WelcomeActivity's first-run and later-run paths under Robolectric, reading and setting
 * Common's saved first-run and permission flags, and asserting which views show, whether
 * MainActivity is started and whether the activity finishes.
 */
package com.ixtanex.control.controlbyhdmibtcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixtanex.control.controlbyhdmibtcn.common.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private WelcomeActivity start() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private static void assertOpensMain(WelcomeActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunShowsThePagesThenTheLicenceAndAcceptOpensMain() {
        WelcomeActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());

        // Index 2 is the last of the three pages, and btn_go is looked up inside the pager on it.
        pager.setCurrentItem(2);
        Host.idle();
        pager.findViewById(R.id.btn_go).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_licence).getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        // Going past the pages shows the licence but does not yet save the first-run flag.
        assertFalse(Common.getSaveFirstFlag(activity));

        activity.findViewById(R.id.btn_accept).performClick();
        assertTrue(Common.getSavePermission(activity));
        assertOpensMain(activity);
        // Once the licence is accepted, a fresh WelcomeActivity goes straight to MainActivity.
        assertOpensMain(start());
    }

    @Test
    public void laterRunWithoutPermissionShowsTheLicenceAndRejectCloses() {
        // Saving the first-run flag beforehand models a later run with no permission saved.
        Common.saveFirstFlag(Host.app());
        WelcomeActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_licence).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewPager).getVisibility());

        // Reject finishes the activity without saving permission or opening MainActivity.
        activity.findViewById(R.id.btn_reject).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(Common.getSavePermission(activity));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
