package com.oblezo.android.pico.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixlator.android.cmpnsclient.service.CmpnsService;
import com.oblezo.android.infra.VariantFlags;
import com.oblezo.android.pico.R;
import com.oblezo.android.pico.ResIds;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

import java.io.IOException;
import java.util.Set;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.cmpns.CmpnsServer;
import stubs.hostlynx.HostLynxServer;

/**
 * For the push tests: the stored-session start (Screens.startStoredSession) with push on, the flags
 * pushTokenSupported, pushScenarioType, missedCallNotifications and featureIncomingPushCall, and the
 * login's primary push server (com.upc.pcs.primary.ip, .port) at the CMPNS stand-in. Once the main screen
 * is open and registered, the app's push client logs in to the stand-in and goes on its push socket.
 */
final class PushSession extends ExternalResource {

    Application app;
    CmpnsServer cmpns;
    HostLynxServer hostLynx;
    /** The device's push token, under which the stand-in pushes to the app. */
    String token;

    @Override
    protected void before() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        Set<Integer> push = Set.of(ResIds.pushTokenSupported, ResIds.pushScenarioType, StringIds.missedCallNotifications,
                StringIds.featureIncomingPushCall);
        VariantFlags.install(app, push::contains);
        Screens.bindAudioEngine(app);
        // as the host gives them to the push client: the device's IMEI and its service's binder
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CmpnsService.class),
                Robolectric.buildService(CmpnsService.class).create().get().onBind(new Intent(app, CmpnsService.class)));

        cmpns = new CmpnsServer("127.0.0.1", app.getString(R.string.cmpns_aes_key),
                app.getResources().openRawResource(R.raw.cmpns_certificate), app.getString(R.string.cmpns_certificate_password), 30);
        cmpns.start(0, 0);
        hostLynx = new HostLynxServer(8580, "127.0.0.1:5160");
        hostLynx.addCustomer("dave", "dave-pw", "dave-secret");
        hostLynx.setAttribute("com.upc.pcs.primary.ip", "127.0.0.1");
        hostLynx.setAttribute("com.upc.pcs.primary.port", String.valueOf(cmpns.httpPort()));
        // missed calls are fetched as soon as they are announced
        hostLynx.setAttribute("com.upc.pcs.min_missed_call_duration_gap", "0");
        hostLynx.start();

        Screens.startStoredSession(app, "dave", "dave-pw");
        assertTrue("logged in to the push server as the user, and on the push socket", Screens.serve(app, () -> {
            token = Prefs.getString(PrefKey.DEVICE_REGISTRATION_ID);
            CmpnsServer.Device device = token == null ? null : cmpns.device(token);
            return device != null && "dave".equals(device.sipUsername) && device.connected();
        }));
    }

    @Override
    protected void after() {
        hostLynx.stop();
        try {
            cmpns.stop();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
