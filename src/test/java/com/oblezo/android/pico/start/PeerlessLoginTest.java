/*
 * Drives the login that login_type "PEERLESS" selects, with only cmms_login_enabled on, from the
 * launcher against a local CmmsServer. Setup gives the phone a fixed device id and subscriber id,
 * and writes an empty English language file under the default domain. One test registers an
 * account for this device and expects a login with no dialog. It then sends a boot broadcast with
 * the last login backdated by an hour and expects that time to be refreshed. The other test
 * registers nothing and expects the account-not-found error dialog and no next screen.
 */
package com.oblezo.android.pico.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.oblezo.android.infra.VariantFlags;
import com.oblezo.android.pico.FacebookActivity;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.peerless.PeerlessLoginActivity;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.cmms.CmmsServer;

/**
 * The Peerless variant on a fresh install, from the launcher, against the CMMS stand-in: the
 * account is found by the device's IMEI and logged in without a question; a device that the server
 * doesn't know gets the server's error; after a reboot the stored login is restored.
 */
@RunWith(RobolectricTestRunner.class)
public class PeerlessLoginTest {

    /**
     * The account key in the first test is IMEI followed by IMSI.
     */
    private static final String IMEI = "356938035643809";
    private static final String IMSI = "310260000000000";

    private Application app;
    private CmmsServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reading the device and subscriber ids set below needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(IMEI);
        shadowOf(tm).setSubscriberId(IMSI);
        // A fresh temporary directory for each test; it gets one folder per domain holding en.xml,
        // here with an empty strings element.
        File languages = Files.createTempDirectory("cmms").toFile();
        String domain = app.getString(StringIds.default_upc_domain);
        new File(languages, domain).mkdirs();
        Files.write(new File(languages, domain + "/en.xml").toPath(), "<strings/>".getBytes());
        server = new CmmsServer(8090, languages);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Binds the audio engine and installs the variant flags before the launcher intent opens, so
     * the start screen leads to the variant's login.
     */
    private Activity launch() throws Exception {
        Screens.bindAudioEngine(app);
        // Only cmms_login_enabled is on, and login_type is passed as a string value rather than a
        // flag.
        VariantFlags.install(app, id -> id == StringIds.cmms_login_enabled, Map.of(StringIds.login_type, "PEERLESS"));
        Activity login = Screens.openNext(Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        assertEquals(PeerlessLoginActivity.class, login.getClass());
        return login;
    }

    @Test
    public void aKnownDeviceLogsInSilentlyAndIsRestoredAfterAReboot() throws Exception {
        // The key equals the ids set on the telephony shadow, so the server can match this device.
        server.addAccount("13105550100", IMEI + IMSI);
        Activity login = launch();
        Intent next = Screens.next(login);
        // the first login offers Facebook, which then opens the app
        assertEquals(FacebookActivity.class.getName(), next.getComponent().getClassName());
        // The intent must carry START_APP set to true.
        assertTrue(next.getBooleanExtra("START_APP", false));
        assertTrue(Prefs.getBoolean(PrefKey.PEERLESS_SIGNED_IN));

        // an hour later, the phone starts again
        long before = System.currentTimeMillis();
        // Backdates the last login by 3600000 ms (60 × 60 × 1000, one hour), so a refreshed time
        // shows as a value at or after before.
        Prefs.setLong(PrefKey.PEERLESS_LAST_TIME_LOGIN, before - 3600000);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast's work can finish later, so the stored time is awaited.
        assertTrue("the stored login is restored", Screens.await(() -> Prefs.getLong(PrefKey.PEERLESS_LAST_TIME_LOGIN) >= before));
        assertEquals(-1, Prefs.getInt(PrefKey.PEERLESS_LAST_ERROR_CODE));
    }

    @Test
    public void aDeviceThatTheServerDoesntKnowGetsItsError() throws Exception {
        Activity login = launch();
        // A progress dialog comes first, so the wait ends only when the latest dialog is of
        // another type and showing.
        assertTrue(Screens.await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing()));
        // The latest dialog is cast to AlertDialog, so a different dialog type fails here with a
        // ClassCastException.
        assertEquals(login.getString(StringIds.errorAccountNotFound),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // This error must start no next screen.
        assertTrue(Screens.next(login) == null);
    }
}
