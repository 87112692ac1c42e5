package com.oblezo.android.pico.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.ContactListActivity;
import com.oblezo.android.pico.DialPadActivity;
import com.oblezo.android.pico.RecentCallsActivity;
import com.oblezo.android.pico.SettingsActivity;
import com.oblezo.android.pico.login.PicoStartTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.hostlynx.HostLynxServer;

/**
 * A user whom an earlier login remembered (domain, user name, the device's token, accepted terms)
 * is logged in again with the token, reaches the main tab screen and registers for calls; each of its
 * tabs opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredSessionStartTest {

    @Test
    public void aRememberedUserReachesTheTabsAndEachTabOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Screens.bindAudioEngine(app);
        HostLynxServer server = new HostLynxServer(8580, "127.0.0.1:5160");
        server.addCustomer("dave", "dave-pw", "dave-secret");
        server.start();
        try {
            PicoStartTab start = Screens.startRemembered(app, "dave");
            // the phone engine registers the account that the login gave (kamailio, as .ci/run starts it)
            assertTrue("registered with the login's SIP account", Screens.await(PhoneCommands::isLoggedIn));

            TabHost tabs = start.tabHost;
            String[] tags = {"DialPad", "RecentCall", "ContactLis", "Settings"};
            Class<?>[] screens = {DialPadActivity.class, RecentCallsActivity.class, ContactListActivity.class, SettingsActivity.class};
            for (int i = 0; i < tags.length; i++) {
                tabs.setCurrentTabByTag(tags[i]);
                TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tags[i]);
                assertNotNull(tags[i], spec);
                Intent content = shadowOf(spec).getContentAsIntent();
                assertEquals(screens[i].getName(), content.getComponent().getClassName());
                // the tab's screen as the tab host's activity manager opens it
                Activity tab = Screens.open(content);
                assertFalse(tags[i], tab.isFinishing());
                assertTrue(tags[i], ((ViewGroup) tab.findViewById(android.R.id.content)).getChildCount() > 0);
            }
        } finally {
            server.stop();
        }
    }
}
