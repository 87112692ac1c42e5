package com.oblezo.android.pico.language;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stores the language files that the servers send, one file per language code in a folder under the
 * app's files; beside it, the path that the language requests carry, under which the CMMS client
 * saves the file it receives.
 */
public final class LanguageStorage {

    static final String folder = "languages";

    public static final String storagePath = new File(AppContext.getContext().getFilesDir(), "language").getPath();

    /**
     * Keeps the file that the server sent for the language (LanguageFileStore's form) with its
     * version, makes it the last language file and applies the file to use anew.
     */
    public static void saveLanguage(String languageCode, String version, String text) {
        if (languageCode == null || languageCode.equals("") || text == null) {
            return;
        }
        File file = LanguageFileStore.fileFor(languageCode);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((version + "\n" + text).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return;
        }
        Prefs.setString(PrefKey.LAST_LANGUAGE_FILE, languageCode);
        LanguageManager.selectLanguageFile();
    }

    /** Keeps the file that the CMMS client saved under the request's path (storagePath), as above. */
    public static void saveLanguage(String languageCode, String version) {
        File received = new File(storagePath);
        try {
            saveLanguage(languageCode, version, new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return;
        }
        received.delete();
    }
}
