package com.oblezo.android.pico.language;

import android.content.Context;
import android.util.Xml;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The language files kept under LanguageStorage's folder, named by language code, and the one in
 * use; also the names and ids of the app's resources, which the right-to-left layouts are found by.
 * A kept file holds its version on the first line, then the server's file, in the form of the
 * app's string resources: {@code <resources><string name="NAME">TEXT</string>...</resources>}.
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

    /** The language the user chose on the language screen, or null when none is chosen. */
    public static String getChosenLanguage() {
        String chosen = Prefs.getString(PrefKey.USER_CHOSEN_LANGUAGE);
        return chosen == null || chosen.equals("") ? null : chosen;
    }

    /** The file name for the language to apply: the one the user chose, else the device's. */
    public static String getLanguageFileName() {
        String chosen = getChosenLanguage();
        return chosen == null ? Locale.getDefault().getLanguage() : chosen;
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
        return new File(new File(AppContext.getContext().getFilesDir(), LanguageStorage.folder), name);
    }

    public static boolean exists(String name) {
        return name != null && fileFor(name).exists();
    }

    /** The kept file for the language; version 0 and no texts when none is kept or it can't be read. */
    public static LanguageFile loadFile(String name) {
        int version = 0;
        Map<String, String> texts = new HashMap<>();
        if (exists(name)) {
            try {
                String kept = new String(Files.readAllBytes(fileFor(name).toPath()), StandardCharsets.UTF_8);
                int end = kept.indexOf('\n');
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(kept.substring(end + 1)));
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && parser.getName().equals("string")) {
                        texts.put(parser.getAttributeValue(null, "name"), parser.nextText());
                    }
                }
                version = Integer.parseInt(kept.substring(0, end).trim());
            } catch (Exception e) {
                version = 0;
                texts.clear();
            }
        }
        return new LanguageFile(name, version, texts);
    }

    /** Puts the file for the language in use; returns whether one was kept. */
    public static boolean applyFile(String name) {
        getInstance().setFile(loadFile(name));
        Prefs.setString(PrefKey.LAST_LANGUAGE_FILE, name);
        return exists(name);
    }

    /** Deletes the kept files other than the one in use. */
    public static void cleanUp() {
        File[] files = new File(AppContext.getContext().getFilesDir(), LanguageStorage.folder).listFiles();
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
