package com.oblezo.android.pico.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TabHost;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.media.service.AudioEngineService;
import com.oblezo.android.pico.c2dm.C2dmIntentService;
import com.oblezo.android.pico.c2dm.MissedCallsIntentService;
import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.login.UPCLoginActivity;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BAuthenticateResultWrapper;
import com.oblezo.ws.settings.LanguageResourceClient;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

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
        return build(intent).setup().get();
    }

    private static ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent);
    }

    /**
     * The tab's screen as the tab host's activity manager opens it: a child of the tab screen, in its
     * window (Robolectric's ActivityThread can't run LocalActivityManager, so its attach is done here).
     */
    static Activity openTab(Activity host, Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> tab = build(intent);
        ReflectionHelpers.setField(Activity.class, tab.get(), "mParent", host);
        shadowOf(tab.get()).setParent(host);
        tab.get().getWindow().setContainer(host.getWindow());
        return tab.setup().get();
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

    /**
     * The start of a user whom an earlier login remembered (what LoginTask and goToMain stored: domain,
     * user name, the device's token, accepted terms): the login logs in again with the token and opens
     * the main tab screen, which this returns. The HostLynx stand-in holds the user.
     */
    static Activity startStoredSession(Application app, String user, String password) throws Exception {
        BAuthenticateResultWrapper earlier = LanguageResourceClient.authenticate(user, password);
        String customer = earlier.getCustomerId();
        Prefs.setString(PrefKey.UPC_DOMAIN, "nl.example");
        Prefs.setString(PrefKey.UPC_USERNAME, user);
        Prefs.setBoolean(PrefKey.UPC_REMEMBER_ME, true);
        Prefs.setString(PrefKey.UPC_CUSTOMER_ID, customer);
        AppPrefs.setUpcUuid(customer, earlier.getToken());
        AppPrefs.setUpcTermsAccepted(customer, true);

        Activity login = openNext(open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        assertEquals(UPCLoginActivity.class, login.getClass());
        Activity start = openNext(login);
        assertEquals(PicoStartTab.class, start.getClass());
        return start;
    }

    /**
     * startStoredSession of dave, the user whom kamailio keeps for the start tests, with the audio engine
     * bound, once the phone engine has registered the SIP account that the login gave.
     */
    static Activity startRegistered(Application app) throws Exception {
        bindAudioEngine(app);
        Activity start = startStoredSession(app, "dave", "dave-pw");
        assertTrue("registered with the login's SIP account", await(PhoneCommands::isLoggedIn));
        return start;
    }

    /** The tab's screen, opened as the tab host would (Robolectric's tab host starts no tab activities). */
    static Activity openTab(Activity start, String tag) throws ClassNotFoundException {
        TabHost tabs = ((PicoStartTab) start).tabHost;
        tabs.setCurrentTabByTag(tag);
        TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tag);
        assertNotNull(tag, spec);
        return openTab(start, shadowOf(spec).getContentAsIntent());
    }

    /** The dialog with that title that the app shows within 20 s (a reactivation waits up to 15 s for the logout). */
    static AlertDialog awaitDialog(String title) throws InterruptedException {
        assertTrue(title, await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
        }, 20));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Runs the host until the condition holds (at most 60 s): the main looper, the alarms that are due
     * (the push client's), and the app's push services that its broadcasts start.
     */
    static boolean serve(Application app, BooleanSupplier condition) throws InterruptedException {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
                if (alarm.type == AlarmManager.RTC_WAKEUP && alarm.triggerAtTime <= System.currentTimeMillis()) {
                    alarms.fireAlarm(alarm);
                }
            }
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(C2dmIntentService.class.getName())) {
                    Robolectric.buildIntentService(C2dmIntentService.class, started).create().handleIntent();
                } else if (started.getComponent().getClassName().equals(MissedCallsIntentService.class.getName())) {
                    Robolectric.buildIntentService(MissedCallsIntentService.class, started).create().handleIntent();
                }
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Runs the main looper, with the app's background work, until the condition holds (at most 10 s). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 10);
    }

    static boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
