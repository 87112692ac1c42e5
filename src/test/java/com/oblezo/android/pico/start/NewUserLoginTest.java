/*
 * Takes a user with no stored domain from the launcher through country selection to the login
 * form, against a local HostLynxServer that lists one country. The splash must open
 * UPCCountrySelection, whose list fills from the server. Choosing the country must store its
 * domain in preferences before UPCLoginActivity opens.
 */
package com.oblezo.android.pico.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.login.UPCCountrySelection;
import com.oblezo.android.pico.login.UPCLoginActivity;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.hostlynx.HostLynxServer;

/**
 * A new user on the default variant (the UPC login): the splash opens the country selection,
 * whose countries come from the web service (the stand-in on hostlynx_url), and the chosen
 * country's domain leads to the login form.
 */
@RunWith(RobolectricTestRunner.class)
public class NewUserLoginTest {

    @Test
    public void theSplashSendsANewUserThroughTheCountryToTheLoginForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Screens.bindAudioEngine(app);
        HostLynxServer server = new HostLynxServer(8580, "127.0.0.1:5160");
        // One country entry, so the list below must end up with exactly one row.
        server.addDomain("NL", "Netherlands", "nl.example");
        server.start();
        try {
            Activity countries = Screens.openNext(Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
            assertEquals(UPCCountrySelection.class, countries.getClass());

            // Continue is pressed before the list is read, and the list can fill later, so its
            // count is awaited.
            countries.findViewById(ViewIds.continue_button).performClick();
            ListView list = countries.findViewById(ViewIds.country_list);
            Screens.await(() -> list.getCount() > 0);
            assertEquals(1, list.getCount());
            // Selects row 0, and the secondary button then confirms the choice.
            list.performItemClick(null, 0, 0);
            countries.findViewById(ViewIds.secondary_button).performClick();

            Activity login = Screens.openNext(countries);
            assertEquals(UPCLoginActivity.class, login.getClass());
            // The chosen country's domain must already be stored when the login form opens.
            assertEquals("nl.example", Prefs.getString(PrefKey.UPC_DOMAIN));
            assertTrue("the login form shows", Screens.await(() -> login.findViewById(ViewIds.usernameInput) != null));
        } finally {
            server.stop();
        }
    }
}
