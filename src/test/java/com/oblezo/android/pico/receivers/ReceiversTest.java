/*
 * Sends the system's broadcasts through the receivers the manifest registers, under Robolectric,
 * and checks what they start: services, activities, preference changes and login state. deliver
 * sends each intent as an ordered broadcast and idles the main looper, so the receivers have
 * finished before the assertions. started takes started services off the shadow application's
 * queue until one of the wanted class turns up, and drops the rest. The tests build each intent
 * service and call onHandleIntent with the started intent themselves. start installs a login with
 * a Wi-Fi-only connection policy and a number list, and resets the preferences that persist
 * between tests.
 */
package com.oblezo.android.pico.receivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.VariantFlags;
import com.oblezo.android.notifications.CommercialMessageNotifier;
import com.oblezo.android.notifications.CommercialMessageType;
import com.oblezo.android.pico.DialPadActivity;
import com.oblezo.android.pico.GCMIntentService;
import com.oblezo.android.pico.PopUpActivity;
import com.oblezo.android.pico.SplashActivity;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.c2dm.C2dmIntentService;
import com.oblezo.android.pico.gcm.GcmRegistrar;
import com.oblezo.android.pico.genericlogin.LoginMode;
import com.oblezo.android.pico.intentservice.ConnectivityService;
import com.oblezo.android.pico.intentservice.DialerService;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.login.SessionState;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.CallInterceptMode;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The receivers as the manifest registers them, given the system's broadcasts: connectivity,
 * boot, outgoing native calls, the tap on a commercial message, and GCM's.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        // connection.policy WIFI_ONLY is the rule the connectivity test depends on, and cc.oml
        // holds 1800, the number that outgoingCallsLeftToTheNativeDialerOrRefused expects to stay
        // native.
        LoginManager.applyLoginResult(new BCombinedLoginResultWrapper(new JSONObject(
                "{\"attributes\":{\"connection.policy\":\"WIFI_ONLY\"},\"cc\":{\"oml\":[\"1800\"]},\"acc\":{}}")));
        // the prefs outlive a test, as they outlive a screen
        Prefs.setBoolean(PrefKey.APP_OPEN, false);
        Prefs.setBoolean(PrefKey.RESTART_MODE, false);
        // An empty uuid, so a boot finds none unless a test stores one.
        Prefs.setString(PrefKey.SP_UUID_KEY, "");
        Prefs.setBoolean(PrefKey.FORCE_NEXT_CALL_TO_GSM, false);
    }

    /**
     * Builds a connected network of the given type and makes it the active one, so the extra a
     * test puts in the broadcast matches what ConnectivityManager reports.
     */
    private NetworkInfo network(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        return info;
    }

    private void deliver(Intent intent) {
        // Sent ordered, so receivers can set result data for the ones after them; idling then runs
        // the receivers and anything they post.
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started service of the class, the others that the broadcast started skipped. */
    private Intent started(Class service) {
        // Each call consumes the queue: services skipped here are gone for later calls, and null
        // means no service of the class was started.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aConnectivityChangeMakesConnectivityServiceCheckThePolicyAgain() {
        LoginManager.setSessionState(SessionState.ACTIVE);
        // UNCONFIGURED is the login mode under which the Wi-Fi change below sets RESTART_MODE.
        LoginManager.loginMode = LoginMode.UNCONFIGURED;
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra("networkInfo", network(ConnectivityManager.TYPE_MOBILE));
        deliver(change);
        Intent work = started(ConnectivityService.class);
        // the login's policy is Wi-Fi only: on mobile data the session is dropped, kept as mobile
        Robolectric.buildIntentService(ConnectivityService.class, work).create().get().onHandleIntent(work);
        // Mobile data under WIFI_ONLY: the connection type is stored as mobile, and no restart is
        // flagged.
        assertEquals(ConnectivityManager.TYPE_MOBILE, Prefs.getInt(PrefKey.CONNECTION_TYPE));
        assertFalse(Prefs.getBoolean(PrefKey.RESTART_MODE));

        // on Wi-Fi it goes on: an app not yet configured restarts
        deliver(change.putExtra("networkInfo", network(ConnectivityManager.TYPE_WIFI)));
        work = started(ConnectivityService.class);
        Robolectric.buildIntentService(ConnectivityService.class, work).create().get().onHandleIntent(work);
        assertTrue(Prefs.getBoolean(PrefKey.RESTART_MODE));
    }

    @Test
    public void bootStartsTheAppWithAStoredUuid() {
        // A stored uuid and APP_OPEN true make up the app that was open before the reboot.
        Prefs.setString(PrefKey.SP_UUID_KEY, "uuid");
        Prefs.setBoolean(PrefKey.APP_OPEN, true);
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot starts SplashActivity and clears APP_OPEN.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Prefs.getBoolean(PrefKey.APP_OPEN));
    }

    @Test
    public void anOutgoingNativeCallIsDialledByTheApp() {
        // Interception enabled by the user, a mobile network and a logged-in engine make up the
        // case in which the app takes the call.
        AppPrefs.setCallInterception(CallInterceptMode.ENABLED_BY_USER);
        network(ConnectivityManager.TYPE_MOBILE);
        PhoneCommands.setLoggedIn(true);
        // The receiver listens for this action; the number in international form reaches
        // DialPadActivity unchanged as RemoteUID.
        deliver(new Intent("com.android.intent.outgoingcall").putExtra(Intent.EXTRA_PHONE_NUMBER, "+41791234567"));
        Intent work = started(DialerService.class);
        Robolectric.buildIntentService(DialerService.class, work).create().get().onHandleIntent(work);
        Intent dialpad = shadowOf(app).getNextStartedActivity();
        assertEquals(DialPadActivity.class.getName(), dialpad.getComponent().getClassName());
        assertEquals("+41791234567", dialpad.getStringExtra("RemoteUID"));
        assertTrue(dialpad.getBooleanExtra("StartCall", false));
    }

    @Test
    public void anOutgoingNativeCallOffersGsmOrVoipWhenAsked() {
        // With askGsmOrVoip on, the receiver asks first: it opens PopUpActivity, and no
        // DialerService starts until VoIP is chosen.
        VariantFlags.install(app, id -> id == StringIds.askGsmOrVoip);
        AppPrefs.setCallInterception(CallInterceptMode.ENABLED_BY_USER);
        network(ConnectivityManager.TYPE_MOBILE);
        PhoneCommands.setLoggedIn(true);
        deliver(new Intent("com.android.intent.outgoingcall").putExtra(Intent.EXTRA_PHONE_NUMBER, "+41791234567"));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(PopUpActivity.class.getName(), popup.getComponent().getClassName());
        assertNull(started(DialerService.class));

        // GSM: the native call again, let through once
        Robolectric.buildActivity(PopUpActivity.class, popup).setup();
        ShadowAlertDialog choice = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertArrayEquals(new CharSequence[] { "GSM", "VoIP" }, choice.getItems());
        // Index 0 is GSM: a tel: ACTION_CALL is started and FORCE_NEXT_CALL_TO_GSM is set, the
        // flag that lets the repeated native call through, as the next test shows.
        choice.clickOnItem(0);
        Intent gsm = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, gsm.getAction());
        assertEquals("tel:+41791234567", gsm.getDataString());
        assertTrue(Prefs.getBoolean(PrefKey.FORCE_NEXT_CALL_TO_GSM));

        // VoIP: dialled by the app, as without the question
        Robolectric.buildActivity(PopUpActivity.class, popup).setup();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent work = started(DialerService.class);
        Robolectric.buildIntentService(DialerService.class, work).create().get().onHandleIntent(work);
        Intent dialpad = shadowOf(app).getNextStartedActivity();
        assertEquals(DialPadActivity.class.getName(), dialpad.getComponent().getClassName());
        assertEquals("+41791234567", dialpad.getStringExtra("RemoteUID"));
    }

    @Test
    public void outgoingCallsLeftToTheNativeDialerOrRefused() {
        AppPrefs.setCallInterception(CallInterceptMode.ENABLED_BY_USER);
        network(ConnectivityManager.TYPE_MOBILE);
        PhoneCommands.setLoggedIn(true);
        // a number of the login's mobile list stays native
        deliver(new Intent("com.android.intent.outgoingcall").putExtra(Intent.EXTRA_PHONE_NUMBER, "1800"));
        assertNull(started(DialerService.class));

        // the native call is placed again once, and that one goes through
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "123");
        deliver(call);
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, again.getAction());
        assertEquals("tel:123", again.getDataString());
        // Repeating the same call starts nothing new and clears FORCE_NEXT_CALL_TO_GSM, so exactly
        // one call is forced through.
        deliver(call);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(Prefs.getBoolean(PrefKey.FORCE_NEXT_CALL_TO_GSM));

        // with the app closed the call is refused with a popup
        LoginManager.resetSession();
        deliver(new Intent("com.android.intent.outgoingcall").putExtra(Intent.EXTRA_PHONE_NUMBER, "123"));
        assertEquals(PopUpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(started(DialerService.class));
    }

    @Test
    public void changesAndBootsThatStartNothing() {
        // With a CLOSED session, a connectivity change starts no ConnectivityService.
        LoginManager.setSessionState(SessionState.CLOSED);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra("networkInfo", network(ConnectivityManager.TYPE_WIFI));
        deliver(change);
        assertNull(started(ConnectivityService.class));
        // a lost connection logs out at once, with no service
        LoginManager.setSessionState(SessionState.ACTIVE);
        PhoneCommands.setLoggedIn(true);
        // Network type 1 (TYPE_WIFI), disconnected and not available: with an active session the
        // engine is logged out at once, and ConnectivityService is not started.
        deliver(change.putExtra("networkInfo",
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 1, 0, false, false)));
        assertNull(started(ConnectivityService.class));
        assertFalse(PhoneCommands.isLoggedIn());
        // a boot without a stored uuid closes the app
        Prefs.setBoolean(PrefKey.APP_OPEN, true);
        // No uuid is stored since start, so the boot starts no activity and still clears APP_OPEN.
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(Prefs.getBoolean(PrefKey.APP_OPEN));
    }

    @Test
    public void gcmRegistrationIsKeptAndItsMessagesGoToThePushService() {
        // The category is the app's package name and registration_id is the value that
        // GcmRegistrar keeps.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName())
                .putExtra("registration_id", "gcm-7"));
        // handleIntent runs the service's work on this thread; started must find the
        // GCMIntentService that the receiver started.
        Robolectric.buildIntentService(GCMIntentService.class, started(GCMIntentService.class)).create().handleIntent();
        assertEquals("gcm-7", GcmRegistrar.getRegistrationId());

        // The payload is passed unchanged: the push service gets it as its message extra, with its
        // own START action.
        String message = "{\"type\":\"c.a.n.c\",\"body\":\"Hi\",\"messageId\":\"1\",\"attributes\":[]}";
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("message", message));
        Robolectric.buildIntentService(GCMIntentService.class, started(GCMIntentService.class)).create().handleIntent();
        Intent push = started(C2dmIntentService.class);
        assertEquals("com.ixlator.android.cmpns.action.START", push.getAction());
        assertEquals(message, push.getStringExtra("message"));
    }

    @Test
    public void aCommercialMessageOpensItsUrl() throws Exception {
        CommercialMessageNotifier.showCommercialMessage(CommercialMessageType.OTHER, "7", "promo", "Read me",
                "Offer", "http://127.0.0.1/offer");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sends the content intent of the notification posted under id 178, as a tap on it would.
        shadowOf(manager).getNotification(178).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/offer", view.getDataString());
        // Opening the message also clears the stored COMMERCIAL_MESSAGE.
        assertNull(Prefs.getTypedJson(com.oblezo.android.pico.prefs.TypedPrefKey.COMMERCIAL_MESSAGE));
    }
}
