package com.oblezo.android.pico.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.oblezo.android.media.service.AudioEngineService;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BAuthenticateResultWrapper;
import com.oblezo.ws.settings.LanguageResourceClient;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the host does around the app's screens, for the start tests and the launch: it binds the
 * audio engine's service that the manifest declares (Robolectric binds none by itself) and opens
 * each screen that the one before starts, once its background work is done.
 */
final class Screens {
    private Screens() {
    }

    static void bindAudioEngine(Application app) {
        Intent audio = new Intent(app, AudioEngineService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(audio, new ComponentName(app, AudioEngineService.class),
                Robolectric.buildService(AudioEngineService.class, audio).create().get().onBind(audio));
    }

    /**
     * The start of dave, whom an earlier login with the HostLynx stand-in (which the test runs)
     * remembered: what that login stored (domain, user name, the device's token, accepted terms),
     * then the launcher and the login with the stored token; returns the main tab screen.
     */
    static Activity startRemembered(Application app) throws Exception {
        bindAudioEngine(app);
        BAuthenticateResultWrapper earlier = LanguageResourceClient.authenticate("dave", "dave-pw");
        String customer = earlier.getCustomerId();
        Prefs.setString(PrefKey.UPC_DOMAIN, "nl.example");
        Prefs.setString(PrefKey.UPC_USERNAME, "dave");
        Prefs.setBoolean(PrefKey.UPC_REMEMBER_ME, true);
        Prefs.setString(PrefKey.UPC_CUSTOMER_ID, customer);
        AppPrefs.setUpcUuid(customer, earlier.getToken());
        AppPrefs.setUpcTermsAccepted(customer, true);
        return openNext(openNext(open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))));
    }

    static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen that activity starts within 10 s, or null. */
    static Intent next(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    static Activity openNext(Activity activity) throws Exception {
        Intent intent = next(activity);
        assertNotNull(activity.getClass().getSimpleName() + " opened no screen", intent);
        return open(intent);
    }

    /** Runs the main looper, with the app's background work, until the condition holds (at most 10 s). */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
