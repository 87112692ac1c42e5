package com.oblezo.android.pico.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.android.pico.settings.TriState;
import com.oblezo.registration.CallSession;
import com.oblezo.registration.SipServerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.hostlynx.HostLynxServer;

/**
 * For the call screens' tests, one job a class (so a JVM each: the app's phone engine is static): a remembered
 * user, with video on in the settings, starts the app and registers with kamailio as carol; SIPp is the far
 * end (bob) through kamailio (SipServerTest's helpers); the screens open as the host opens them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CallScreens {
    static final int FAR_END = 5193;
    final Application app = RuntimeEnvironment.getApplication();
    HostLynxServer server;

    @Before
    public void start() throws Exception {
        server = new HostLynxServer(8580, "127.0.0.1:5160");
        Screens.bindAudioEngine(app);
        // video: on for the operator (its login attribute) and in the user's video settings (as their Save stores it)
        server.setAttribute("video.setting", "1");
        Prefs.setTypedEnum(TypedPrefKey.VIDEO_ENABLED_ENUM_EXTENDED_BOOLEAN, TriState.TRUE);
        server.addCustomer("carol", "carol-pw", "carol-secret");
        server.start();
        Screens.startStoredSession(app, "carol", "carol-pw");
        assertTrue("registered as carol", Screens.await(PhoneCommands::isLoggedIn));
    }

    @After
    public void stop() {
        SipServerTest.stopSipps();
        server.stop();
    }

    /** The next screen of cls that the app starts (others started before it are passed over), opened. */
    static <T extends Activity> ActivityController<T> next(Class<T> cls) throws Exception {
        Intent[] started = new Intent[1];
        assertTrue(cls.getSimpleName() + " opens", Screens.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null && started[0].getComponent().getClassName().equals(cls.getName())));
        return Robolectric.buildActivity(cls, started[0]).setup();
    }

    /** Waits until the screen finishes, then ends it as the host does. */
    static void awaitClosed(ActivityController<?> screen) throws Exception {
        assertTrue(screen.get().getClass().getSimpleName() + " closes", Screens.await(screen.get()::isFinishing));
        screen.pause().stop().destroy();
    }

    static void click(ActivityController<?> screen, int id) {
        assertTrue(screen.get().findViewById(id).performClick());
    }

    /** The app's call (there is one). */
    static CallSession call() {
        return PhoneCommands.findSessionById((String) PhoneCommands.getDialogIds().get(0));
    }
}
