package com.oblezo.android.pico.language;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stores the language files that the servers send, one file per language code under the app's
 * files; the folder's name is also the id the language requests carry.
 */
public final class LanguageStorage {

    public static final String storagePath = "languages";

    /**
     * Keeps the server's file for the language, one version above the one kept before, and makes
     * it the last language file.
     */
    public static void saveLanguage(String languageCode) {
        if (languageCode == null || languageCode.equals("")) {
            return;
        }
        int version = LanguageFileStore.loadFile(languageCode).getVersion() + 1;
        File file = LanguageFileStore.fileFor(languageCode);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(String.valueOf(version).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return;
        }
        Prefs.setString(PrefKey.LAST_LANGUAGE_FILE, languageCode);
    }
}
