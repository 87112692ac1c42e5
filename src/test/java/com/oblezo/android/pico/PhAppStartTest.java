package com.oblezo.android.pico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.PrefsStore;
import com.oblezo.android.pico.settings.TriState;
import com.oblezo.log.crypto.CipherUtils;
import com.oblezo.android.pico.prefs.TypedPrefKey;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: PhApp, the manifest's application, as the host creates it on a fresh install,
 * and again over the plain preferences that an earlier version left.
 */
@RunWith(RobolectricTestRunner.class)
public class PhAppStartTest {

    @Test
    public void onCreateSetsUpPrefsLoggingInterceptionAndRingtone() throws Exception {
        PhApp app = (PhApp) RuntimeEnvironment.getApplication();

        assertEquals(PhApp.INTERNAL_APP_VERSION, Prefs.getInt(PrefKey.INTERNAL_APP_VERSION));
        assertTrue(Prefs.getBoolean(PrefKey.APP_PREFS_ENABLE_ENCRYPTION));
        SharedPreferences file = app.getSharedPreferences("prefs_values", 0);
        assertFalse("keys are stored encrypted", file.getAll().containsKey("INTERNAL_APP_VERSION"));
        assertEquals(TriState.FALSE, Prefs.getTypedEnum(TypedPrefKey.USE_SPECIFIC_RINGTONE));
        File log = new File(Environment.getExternalStorageDirectory(), "data/com.oblezo.android.pico/log.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("Build Identifier"));
        // not logged in: natively dialled numbers are not offered to the app
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, CallInterceptionActivity.class)));

        // an earlier version's plain values and no store key (a new process reads none): the next
        // start encrypts them and moves the UPC ones to their new keys
        PrefsStore.clear();
        app.getSharedPreferences("prefs_values_key", 0).edit().clear().commit();
        CipherUtils.setStoreKey(null);
        file.edit().putString("upc_domain", "nl.example").putString("upc_username", "alice")
                .putString("upc_customer_id", "42").putBoolean("upc_t_and_c42", true)
                .putString("upc_app_rating_message42", "1234").putBoolean("upc_remember_me", false).commit();
        app.onCreate();

        assertEquals("nl.example", Prefs.getString(PrefKey.UPC_DOMAIN));
        assertEquals("alice", Prefs.getString(PrefKey.UPC_USERNAME));
        assertTrue(Prefs.getBoolean(PrefKey.UPC_T_AND_C, "42"));
        assertFalse(Prefs.getBoolean(PrefKey.UPC_REMEMBER_ME));
        assertEquals("a number stored as text", 1234L, Prefs.getLong(PrefKey.UPC_APP_RATING_MESSAGE, "42"));
        assertFalse(file.getAll().containsKey("upc_domain"));
    }
}
