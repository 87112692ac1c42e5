package com.oblezo.android.pico.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.oblezo.android.infra.VariantFlags;
import com.oblezo.android.pico.ContactListActivity;
import com.oblezo.android.pico.DialPadActivity;
import com.oblezo.android.pico.RecentCallsActivity;
import com.oblezo.android.pico.SettingsActivity;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.login.PicoStartTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.hostlynx.HostLynxServer;

/**
 * A user whom an earlier login remembered (domain, user name, the device's token, accepted terms)
 * is logged in again with the token, reaches the main tab screen and registers for calls; each of its
 * tabs opens as the tab host's child, and a swipe on the dial pad goes to the next tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredSessionStartTest {

    @Test
    public void aRememberedUserReachesTheTabsAndEachTabOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostLynxServer server = new HostLynxServer(8580, "127.0.0.1:5160");
        server.addCustomer("dave", "dave-pw", "dave-secret");
        server.start();
        try {
            // the phone engine registers the account that the login gave (kamailio, as .ci/run starts it)
            Activity start = Screens.startRegistered(app);

            VariantFlags.install(app, id -> id == StringIds.swipeGesturesEnabled);
            Activity dialPad = null;
            String[] tags = {"DialPad", "RecentCall", "ContactLis", "Settings"};
            Class<?>[] screens = {DialPadActivity.class, RecentCallsActivity.class, ContactListActivity.class, SettingsActivity.class};
            for (int i = 0; i < tags.length; i++) {
                Activity tab = Screens.openTab(start, tags[i]);
                assertEquals(screens[i], tab.getClass());
                assertEquals(start, tab.getParent());
                assertFalse(tags[i], tab.isFinishing());
                assertTrue(tags[i], ((ViewGroup) tab.findViewById(android.R.id.content)).getChildCount() > 0);
                if (i == 0) {
                    dialPad = tab;
                }
            }

            // a swipe from right to left on the dial pad's overlay: the next tab, recent calls
            TabHost tabs = ((PicoStartTab) start).tabHost;
            tabs.setCurrentTab(0);
            View overlay = dialPad.findViewById(ViewIds.gestureOverlay);
            long t = SystemClock.uptimeMillis();
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 250, 100, 0));
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
            assertEquals("RecentCall", tabs.getCurrentTabTag());
        } finally {
            server.stop();
        }
    }
}
