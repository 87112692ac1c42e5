/*
 * Drives the exit screen under Robolectric in two ways. The first test starts a registered session
 * against a local HostLynxServer and reaches the exit screen through the settings tab. It then
 * clicks the exit button twice: the positive answer must leave the login and the process alone,
 * and the negative answer must kill the process and drop the login while keeping the stored user
 * name. The second test opens the exit screen directly with the CMMS logout flag on, and expects
 * the same negative answer to also clear the stored user name.
 */
package com.oblezo.android.pico.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Process;
import android.view.View;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.infra.VariantFlags;
import com.oblezo.android.pico.ExitActivity;
import com.oblezo.android.pico.ResIds;
import com.oblezo.android.pico.ResourceIds;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import stubs.hostlynx.HostLynxServer;

/**
 * The exit screen's question, from a stored-session start, and its exit with the CMMS logout. The exit
 * is the dialog's second button, which showConfirmDialog gives the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    /**
     * Robolectric gives each test method its own application, so this field is fresh for each
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theExitScreenAsksAndOnYesStopsTheApp() throws Exception {
        // The set's contains method is the flag predicate, so only these three ids read as enabled
        // and any other id reads as off.
        VariantFlags.install(app, Set.of(StringIds.featureExitButton, ResIds.exitButton, ResIds.brandedExit)::contains);
        HostLynxServer server = new HostLynxServer(8580, "127.0.0.1:5160");
        server.addCustomer("dave", "dave-pw", "dave-secret");
        server.start();
        // The server is stopped in the finally block whether or not an assertion fails.
        try {
            Activity settings = Screens.openTab(Screens.startRegistered(app), "Settings");
            settings.findViewById(ViewIds.exitButton).performClick();
            Activity exit = Screens.openNext(settings);
            View exitButton = exit.findViewById(ViewIds.exitButton);
            assertEquals(View.VISIBLE, exitButton.getVisibility());

            // Clicking the positive button must not exit.
            exitButton.performClick();
            Screens.awaitDialog(exit.getString(ResourceIds.EXIT_YES_TITLE)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the main thread's posted work, so an exit queued by the click would already
            // have happened before the check below.
            ShadowLooper.idleMainLooper();
            assertTrue("still running", PhoneCommands.isLoggedIn() && !ShadowProcess.wasKilled(Process.myPid()));

            // The same button opens the question again for the second answer.
            exitButton.performClick();
            Screens.awaitDialog(exit.getString(ResourceIds.EXIT_YES_TITLE)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // The kill can come after the click returns, so the check is polled through
            // Screens.await rather than read once.
            assertTrue("stopped", Screens.await(() -> ShadowProcess.wasKilled(Process.myPid()), 20));
            assertFalse(PhoneCommands.isLoggedIn());
            // This exit keeps the stored user name, unlike the next test where the logout flag is
            // on.
            assertEquals("dave", Prefs.getString(PrefKey.UPC_USERNAME));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withTheCmmsLogoutTheExitAlsoClearsTheSession() throws Exception {
        // This set drops featureExitButton and adds FEATURE_CMMS_LOGOUT; no server is started, and
        // the stored user name is set directly.
        VariantFlags.install(app, Set.of(ResIds.exitButton, ResIds.brandedExit, ResourceIds.FEATURE_CMMS_LOGOUT)::contains);
        Prefs.setString(PrefKey.UPC_USERNAME, "dave");
        // The exit screen is built directly, so no session start or settings tab comes first.
        Activity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(ViewIds.exitButton).performClick();
        Screens.awaitDialog(exit.getString(ResourceIds.EXIT_YES_TITLE)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue("stopped", Screens.await(() -> ShadowProcess.wasKilled(Process.myPid()), 20));
        assertNull(Prefs.getString(PrefKey.UPC_USERNAME));
    }
}
