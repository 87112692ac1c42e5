package com.oblezo.android.pico.language;

import android.content.Context;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/**
 * The language files kept under LanguageStorage's folder, named by language code, and the one in
 * use; also the names and ids of the app's resources, which the right-to-left layouts are found by.
 */
public final class LanguageFileStore {

    private static LanguageFileStore instance;

    private LanguageFile currentFile;

    private LanguageFileStore() {
    }

    public static synchronized LanguageFileStore getInstance() {
        if (instance == null) {
            instance = new LanguageFileStore();
        }
        return instance;
    }

    /** The language the app's resources are shown in. */
    public final Locale getLanguage() {
        return AppContext.getContext().getResources().getConfiguration().getLocales().get(0);
    }

    /** The file name for the device's language: its language code. */
    public static String getLanguageFileName() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDefaultLanguage() {
        return AppContext.getContext().getString(StringIds.defaultLanguage);
    }

    /** The language of the file in use, else the device's. */
    public static String getLanguageCode() {
        LanguageFile file = getInstance().currentFile;
        return file == null ? getLanguageFileName() : file.getLanguageCode();
    }

    static File fileFor(String name) {
        return new File(new File(AppContext.getContext().getFilesDir(), LanguageStorage.storagePath), name);
    }

    public static boolean exists(String name) {
        return name != null && fileFor(name).exists();
    }

    /** The kept file for the language; version 0 when none is kept. */
    public static LanguageFile loadFile(String name) {
        int version = 0;
        if (exists(name)) {
            try {
                version = Integer.parseInt(new String(Files.readAllBytes(fileFor(name).toPath())).trim());
            } catch (Exception e) {
                version = 0;
            }
        }
        return new LanguageFile(name, version);
    }

    /** Puts the file for the language in use; returns whether one was kept. */
    public static boolean applyFile(String name) {
        getInstance().setFile(loadFile(name));
        Prefs.setString(PrefKey.LAST_LANGUAGE_FILE, name);
        return exists(name);
    }

    /** Deletes the kept files other than the one in use. */
    public static void cleanUp() {
        File[] files = new File(AppContext.getContext().getFilesDir(), LanguageStorage.storagePath).listFiles();
        LanguageFile current = getInstance().currentFile;
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (current == null || !f.getName().equals(current.getLanguageCode())) {
                f.delete();
            }
        }
    }

    public final LanguageFile getCurrentFile() {
        return currentFile;
    }

    public final void setFile(LanguageFile file) {
        currentFile = file;
    }

    public final void clear() {
        currentFile = null;
    }

    public final int getVersion() {
        return currentFile == null ? 0 : currentFile.getVersion();
    }

    public final String getResourceName(int id) {
        return AppContext.getContext().getResources().getResourceEntryName(id);
    }

    /** The id of the layout with the name, or 0 when there is none. */
    public final int getResourceId(String name) {
        Context context = AppContext.getContext();
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
