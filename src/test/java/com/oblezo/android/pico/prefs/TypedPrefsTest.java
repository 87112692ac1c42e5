/*
 * Exercises the typed Prefs layer over PrefsStore. Each PrefKey or TypedPrefKey is first read
 * before any write, to show its default, then written and read back as a string, an indexed
 * string, an int, a long, a boolean, a string list, an enum and a JSON object. A write of the
 * wrong type for a key is refused, and the raw prefs_values file is then scanned to show no value
 * holds a written string in plain. encryptExisting runs first, before any value is written.
 */
package com.oblezo.android.pico.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.notifications.CommercialMessageObject;
import com.oblezo.android.notifications.CommercialMessageType;
import com.oblezo.android.pico.settings.SettingState;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TypedPrefsTest {

    @Test
    public void typedKeysAreStoredEncryptedAndReadBackWithTheirDefaults() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context, false);
        PrefsStore.encryptExisting();

        // defaults before anything is written
        assertNull(Prefs.getString(PrefKey.UPC_USERNAME));
        // Defaults differ by key: null for UPC_USERNAME, -1 for LOG_LEVEL, true for
        // AUTO_STARTUP_MODE and DISABLED for the STUN setting.
        assertEquals(-1, Prefs.getInt(PrefKey.LOG_LEVEL));
        assertTrue(Prefs.getBoolean(PrefKey.AUTO_STARTUP_MODE));
        assertEquals(SettingState.DISABLED, Prefs.getTypedEnum(TypedPrefKey.STUN_SETTING));

        Prefs.setString(PrefKey.UPC_USERNAME, "alice");
        // The extra argument "2" stores a second value under the same key, kept apart from the one
        // without it, as the reads below show.
        Prefs.setString(PrefKey.UPC_USERNAME, "2", "bob");
        Prefs.setInt(PrefKey.LOG_LEVEL, 4);
        Prefs.setLong(PrefKey.PUSH_TIMESTAMP, 1234567890123L);
        Prefs.setBoolean(PrefKey.AUTO_STARTUP_MODE, false);
        Prefs.setStringList(PrefKey.AVAILABLE_LANGUAGES, Arrays.asList("en", "he"));
        Prefs.setTypedEnum(TypedPrefKey.STUN_SETTING, SettingState.ENABLED);
        // The object is stored as JSON and rebuilt as a CommercialMessageObject; its URL is
        // checked after the round trip.
        Prefs.setTypedJson(TypedPrefKey.COMMERCIAL_MESSAGE, new CommercialMessageObject(
                CommercialMessageType.values()[0], "7", "t", "Title", "Message", "http://127.0.0.1/offer"));

        assertEquals("alice", Prefs.getString(PrefKey.UPC_USERNAME));
        assertEquals("bob", Prefs.getString(PrefKey.UPC_USERNAME, "2"));
        assertEquals(4, Prefs.getInt(PrefKey.LOG_LEVEL));
        assertEquals(1234567890123L, Prefs.getLong(PrefKey.PUSH_TIMESTAMP));
        assertFalse(Prefs.getBoolean(PrefKey.AUTO_STARTUP_MODE));
        assertEquals(Arrays.asList("en", "he"), Prefs.getStringList(PrefKey.AVAILABLE_LANGUAGES));
        assertEquals(SettingState.ENABLED, Prefs.getTypedEnum(TypedPrefKey.STUN_SETTING));
        // getTypedJson's result is cast to CommercialMessageObject, the type that
        // COMMERCIAL_MESSAGE stores.
        CommercialMessageObject message = (CommercialMessageObject) Prefs.getTypedJson(TypedPrefKey.COMMERCIAL_MESSAGE);
        assertEquals("http://127.0.0.1/offer", message.getUrl());

        // a value of the wrong type is refused and the stored one stays
        Prefs.setInt(PrefKey.UPC_USERNAME, 5);
        assertEquals("alice", Prefs.getString(PrefKey.UPC_USERNAME));
        // Reading an int key as a string gives null, not the number 4.
        assertNull(Prefs.getString(PrefKey.LOG_LEVEL));

        // nothing stands in the preferences file in plain
        for (Object value : context.getSharedPreferences("prefs_values", 0).getAll().values()) {
            assertFalse(String.valueOf(value).contains("alice"));
        }
    }
}
