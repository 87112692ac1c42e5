/*
 * Checks how the chosen language sets the texts on the login form shown at the next start, against
 * a local HostLynxServer that offers version 2 of an Arabic file. The pick helper selects a
 * language on the language screen and returns the restart intent, and loginForm follows that
 * intent to the form. The first test picks English, then Arabic, and expects the file's welcome
 * line along with the built-in line the file lacks. The second test starts three times with Arabic
 * stored and checks that the server sends a file only for the first start and after a newer
 * version is offered.
 */
package com.oblezo.android.pico.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.oblezo.android.pico.ChooseLanguageActivity;
import com.oblezo.android.pico.IdRes;
import com.oblezo.android.pico.SplashActivity;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.language.LanguageFileStore;
import com.oblezo.android.pico.language.LanguageManager;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.login.SessionState;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.hostlynx.HostLynxServer;

/**
 * The language that the user picks, or a newer file of it from the web service (the stand-in on
 * hostlynx_url), gives the texts of the next start's screens: here the UPC login form's welcome
 * line, which the file holds, and its forgotten-password line, which it lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageChoiceTest {

    /**
     * Set fresh by startServer before each test.
     */
    private Application app;
    private HostLynxServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.bindAudioEngine(app);
        server = new HostLynxServer(8580, "127.0.0.1:5160");
        // The file holds only welcomeText, so the form's other lines must come from elsewhere; the
        // tests expect the built-in English text for them.
        server.setLanguageFile("nl.example", "ar", 2, arabic("Ahlan"));
        server.start();
        // The stored domain is the one the language file is registered under on the server.
        Prefs.setString(PrefKey.UPC_DOMAIN, "nl.example");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Wraps the text in a one-entry string resource; for example, arabic("Ahlan") gives a
     * resources element holding a welcomeText string of Ahlan.
     */
    private static String arabic(String welcome) {
        return "<resources>\n  <string name=\"welcomeText\">" + welcome + "</string>\n</resources>\n";
    }

    /** The login form that the start (the splash, as the intent opens it) shows. */
    private static Activity loginForm(Intent start) throws Exception {
        // The screen the intent opens is only passed through; the form is the screen it starts
        // next.
        Activity login = Screens.openNext(Screens.open(start));
        // The form's views can appear after a delay, so the welcome view is awaited rather than
        // looked up once.
        assertTrue("the login form shows", Screens.await(() -> login.findViewById(ViewIds.welcomeText) != null));
        return login;
    }

    /**
     * The cast is unchecked, so id must name a TextView on that screen.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * A user in the app (the settings lead to the language screen) picks the language at the
     * position and confirms; the restart's intent.
     */
    private Intent pick(int position) throws Exception {
        // Marks the session active so the language screen behaves as it does for a logged-in user.
        LoginManager.setSessionState(SessionState.ACTIVE);
        Activity choose = Screens.open(new Intent(app, ChooseLanguageActivity.class));
        ((ListView) choose.findViewById(IdRes.language_list)).performItemClick(null, position, position);
        // After the list item is clicked with a null view and matching position and id, the pick
        // takes effect only once the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent restart = Screens.next(choose);
        // A confirmed pick must lead back to the splash, so the new language applies from a fresh
        // start.
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        return restart;
    }

    @Test
    public void thePickedLanguageShowsItsFileTextsAfterTheRestart() throws Exception {
        // The list offers en then ar, so position 0 is English and position 1 is Arabic.
        LanguageManager.saveAvailableLanguages(Arrays.asList("en", "ar"));

        Activity english = loginForm(pick(0));
        assertEquals("Welcome", text(english, ViewIds.welcomeText));

        Intent restart = pick(1);
        // The file can arrive after the restart intent exists, so the test waits for it to be
        // stored before following that intent.
        assertTrue("the Arabic file kept", Screens.await(() -> LanguageFileStore.exists("ar")));
        Activity arabic = loginForm(restart);
        assertEquals("Ahlan", text(arabic, ViewIds.welcomeText));
        // The Arabic file lacks this line, yet the form must still show the English text for it.
        assertEquals("Forgot password", text(arabic, ViewIds.forgotPasswordText));
    }

    @Test
    public void aLanguageFileIsFetchedOnlyWhenTheServerHasANewerOne() throws Exception {
        // Arabic is stored as already chosen, so each start below skips the language screen and
        // uses the launcher's intent.
        Prefs.setString(PrefKey.USER_CHOSEN_LANGUAGE, "ar");
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals("Ahlan", text(loginForm(start), ViewIds.welcomeText));
        // sentLanguageFiles records each file the server sent, so one entry means the first start
        // fetched version 2.
        assertEquals(1, server.sentLanguageFiles.size());

        assertEquals("Ahlan", text(loginForm(start), ViewIds.welcomeText));
        assertEquals("a second start fetches nothing", 1, server.sentLanguageFiles.size());

        // Raising the version to 3 makes the server's file newer than the stored one.
        server.setLanguageFile("nl.example", "ar", 3, arabic("Marhaba"));
        assertEquals("Marhaba", text(loginForm(start), ViewIds.welcomeText));
        // Each entry reads domain, language and version: version 2 from the first start, none from
        // the second, and 3 from the third.
        assertEquals(Arrays.asList("nl.example/ar/2", "nl.example/ar/3"), server.sentLanguageFiles);
    }
}
