/*
 * Checks the migration of a plain preferences file to encrypted storage. Values of five kinds are
 * written straight into the prefs_values file with no store key, read back through PrefsStore, and
 * then encryptExisting runs. After it, no entry keeps a plain upc_ or LOG_ key or the plain
 * domain, and each value still reads back with its type. A later put and a second encryptExisting
 * leave every value readable and none stored in plain.
 */
package com.oblezo.android.pico.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblezo.android.infra.AppContext;
import com.oblezo.log.crypto.CipherUtils;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreEncryptionTest {

    @Test
    public void plainValuesWrittenBeforeAreEncryptedAndReadBackAsBefore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context, false);
        // what an earlier version left in plain, with no store key (PhApp's start made one: undone)
        SharedPreferences file = context.getSharedPreferences("prefs_values", 0);
        // Both files are cleared and the in-memory store key is dropped, so the test starts with
        // no key, whatever AppContext.init set up.
        file.edit().clear().commit();
        context.getSharedPreferences("prefs_values_key", 0).edit().clear().commit();
        CipherUtils.setStoreKey(null);
        // The list is stored as a count under its own name, 2, plus one string for each index:
        // AVAILABLE_LANGUAGES0 and AVAILABLE_LANGUAGES1.
        file.edit().putString("upc_domain", "example.org").putBoolean("upc_activate42", true)
                .putInt("LOG_LEVEL", 4).putLong("PUSH_TIMESTAMP", 1234567890123L)
                .putInt("AVAILABLE_LANGUAGES", 2).putString("AVAILABLE_LANGUAGES0", "en")
                .putString("AVAILABLE_LANGUAGES1", "de").commit();

        // Before the migration, PrefsStore reads plain values as they stand.
        assertEquals("example.org", PrefsStore.readString("upc_domain"));

        PrefsStore.encryptExisting();

        for (Map.Entry<String, ?> entry : file.getAll().entrySet()) {
            // Keys are rewritten as well as values: no entry may still carry a plain prefix, and
            // the failure message names the offending key.
            assertFalse(entry.getKey(), entry.getKey().startsWith("upc_") || entry.getKey().startsWith("LOG_"));
            assertFalse("example.org".equals(entry.getValue()));
        }
        assertEquals("example.org", PrefsStore.readString("upc_domain"));
        assertTrue(PrefsStore.readBoolean("upc_activate42"));
        assertEquals(4, PrefsStore.readInt("LOG_LEVEL"));
        assertEquals(1234567890123L, PrefsStore.readLong("PUSH_TIMESTAMP"));
        // The list is rebuilt from its count 2 and entries 0 and 1, in that order.
        assertEquals(Arrays.asList("en", "de"), PrefsStore.readStringList("AVAILABLE_LANGUAGES"));

        // from now on, new values are written encrypted too, and a second call changes nothing
        PrefsStore.putString("UPC_USERNAME", "alice");
        // A second run must leave encrypted values as they are, or the reads below would no longer
        // give the written values.
        PrefsStore.encryptExisting();
        assertFalse(file.getAll().containsValue("alice"));
        assertEquals("alice", PrefsStore.readString("UPC_USERNAME"));
        assertEquals("example.org", PrefsStore.readString("upc_domain"));
        // A key never written reads as null.
        assertEquals(null, PrefsStore.readString("never_written"));
    }
}
