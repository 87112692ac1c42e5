package com.oblezo.android.pico.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.oblezo.android.media.service.AudioEngineService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the host does around the app's screens, for the start tests and the launch: it binds the
 * audio engine's service that the manifest declares (Robolectric binds none by itself) and opens
 * each screen that the one before starts, once its background work is done.
 */
public final class Screens {
    private Screens() {
    }

    static void bindAudioEngine(Application app) {
        Intent audio = new Intent(app, AudioEngineService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(audio, new ComponentName(app, AudioEngineService.class),
                Robolectric.buildService(AudioEngineService.class, audio).create().get().onBind(audio));
    }

    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen that activity starts within 10 s, or null. */
    public static Intent next(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    public static Activity openNext(Activity activity) throws Exception {
        Intent intent = next(activity);
        assertNotNull(activity.getClass().getSimpleName() + " opened no screen", intent);
        return open(intent);
    }

    /** Runs the main looper, with the app's background work, until the condition holds (at most 10 s). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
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
