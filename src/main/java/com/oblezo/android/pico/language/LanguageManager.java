/*
 * Keeps track of the app's language file and language-change listeners through a lazily created
 * singleton. updateLanguage decides whether the device language needs a fresh file from the server
 * and, if so, starts one of two fetch tasks, chosen by the CMMS_FEATURE flag. It then always runs
 * selectLanguageFile, which sets the current file on LanguageFileStore. The tasks share
 * errorPopupPending and context with this manager and notify the static listeners list after a
 * successful download. The static helpers read the language code or display name from the stored
 * file by switching the default Locale for a moment.
 */
package com.oblezo.android.pico.language;

import android.content.Context;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.login.SessionState;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.language.LanguageFile;
import com.oblezo.android.pico.language.LanguageFileStore;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LanguageManager {

    // Singleton
    private static LanguageManager instance;
    /**
     * Static, so the fetch tasks can iterate it in onPostExecute; add keeps duplicates, and remove
     * drops only the first match.
     */
    static ArrayList<LanguageChangeListener> listeners = new ArrayList<>();

    /**
     * Starts true; a failed fetch clears it after the first error popup, and a successful fetch
     * sets it back, so a run of failures shows at most one popup.
     */
    boolean errorPopupPending = true;

    /**
     * Captured when the singleton is built and refreshed by updateLanguage; the fetch tasks start
     * the error popup from it.
     */
    Context context = AppContext.getContext();

    private LanguageManager() {
    }

    public static LanguageManager getInstance() {
        // The first call creates the instance; later calls return the same object.
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    /**
     * Loads the file named by getLanguageFileName and builds a Locale that uses its code as both
     * language and country. For code "de" the result is "de", or "Deutsch" when a display name is
     * asked for.
     */
    private static String getLanguageName(boolean needDisplayName) {

        LanguageFileStore.getInstance();
        String language = LanguageFileStore.getLanguageFileName();
        LanguageFile languageFile = LanguageFileStore.loadFile(language);

        Locale originalLocale = Locale.getDefault();

        Locale locale = new Locale(languageFile.getLanguageCode(), languageFile.getLanguageCode());
        // Switching the default makes getDisplayLanguage name the language in that language rather
        // than in the device's.
        Locale.setDefault(locale);
        if (needDisplayName) {
            language = locale.getDisplayLanguage();
        } else {
            language = locale.getLanguage();
        }
        LogUtils.logDebug("LanguageManager", "display language " + language);
        // Put back so the rest of the app keeps its own locale.
        Locale.setDefault(originalLocale);

        return language;
    }

    public static void addListener(LanguageChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * getAvailableLanguages reads this same pref.
     */
    public static void saveAvailableLanguages(List languageList) {
        Prefs.setStringList(PrefKey.AVAILABLE_LANGUAGES, languageList);
    }

    public static void removeListener(LanguageChangeListener listener) {
        listeners.remove(listener);
    }

    public static String getLanguageCode() {
        return getLanguageName(false);
    }

    public static String getLanguageDisplayName() {
        return getLanguageName(true);
    }

    /** The last kept file's language, the fallback, unless the user chose the language. */
    private static String lastLanguageFile() {
        return LanguageFileStore.getChosenLanguage() == null ? Prefs.getString(PrefKey.LAST_LANGUAGE_FILE) : null;
    }

    /**
     * If no file is stored for the device language, this falls back to LAST_LANGUAGE_FILE. When
     * that pref is null, or the user chose the language, the fallback is the same name, so
     * applyFile gets a name that does not exist.
     */
    public static boolean applyStoredLanguage() {
        String newLanguageNative = LanguageFileStore.getLanguageFileName();
        String lastLanguageNative = lastLanguageFile();

        // A null here means LAST_LANGUAGE_FILE is unset or the user chose a language, so the
        // fallback is the device name itself.
        if (lastLanguageNative == null) {
            LogUtils.logDebug("LanguageManager", "using last Language File: " + newLanguageNative);
            lastLanguageNative = newLanguageNative;
        }

        LanguageFileStore.getInstance();
        // Example: device name "fr" is not stored and LAST_LANGUAGE_FILE is "en" with no chosen
        // language, so "en" is applied; if "fr" is stored, "fr" is applied.
        if (LanguageFileStore.exists(newLanguageNative)) {
            LogUtils.logDebug("LanguageManager", "sto exist: " + newLanguageNative);
        } else {
            LogUtils.logDebug("LanguageManager", "sto not exist: " + newLanguageNative);
            newLanguageNative = lastLanguageNative;
        }

        LogUtils.logDebug("LanguageManager", "set STO: " + newLanguageNative);

        LanguageFileStore.getInstance();
        // The result is whatever applyFile reports for the chosen name.
        return LanguageFileStore.applyFile(newLanguageNative);
    }

    /**
     * Picks a name by the same fallback as applyStoredLanguage, but loads that file and makes it
     * the store's current file instead of applying it.
     */
    public static void selectLanguageFile() {
        String newLanguageNative = LanguageFileStore.getLanguageFileName();
        String lastLanguageNative = lastLanguageFile();

        if (lastLanguageNative == null) {
            LogUtils.logDebug("LanguageManager", "using last Language File: " + newLanguageNative);
            lastLanguageNative = newLanguageNative;
        }

        LanguageFileStore.getInstance();
        if (LanguageFileStore.exists(newLanguageNative)) {
            LogUtils.logDebug("LanguageManager", "sto exist: " + newLanguageNative);
        } else {
            LogUtils.logDebug("LanguageManager", "sto not exist: " + newLanguageNative);
            newLanguageNative = lastLanguageNative;
        }

        LogUtils.logDebug("LanguageManager", "set STO: " + newLanguageNative);

        LanguageFileStore store = LanguageFileStore.getInstance();
        LanguageFileStore.getInstance();
        LanguageFile languageFile = LanguageFileStore.loadFile(newLanguageNative);
        // The file is set before cleanUp runs.
        store.setFile(languageFile);

        LanguageFileStore.getInstance();
        LanguageFileStore.cleanUp();
    }

    /**
     * Builds one LanguageItem for each code saved by saveAvailableLanguages, each display name
     * written in its own language through the same Locale switch as getLanguageName.
     */
    public final ArrayList getAvailableLanguages() {
        ArrayList languages = new ArrayList();

        List languageList = Prefs.getStringList(PrefKey.AVAILABLE_LANGUAGES);
        for (final String language_element : (List<String>) languageList) {
            LanguageItem languageItem = new LanguageItem(this);
            languageItem.code = language_element;

            Locale originalLocale = Locale.getDefault();
            Locale locale = new Locale(language_element, language_element);
            Locale.setDefault(locale);
            languageItem.displayName = locale.getDisplayLanguage();
            Locale.setDefault(originalLocale);

            languages.add(languageItem);
        }
        return languages;
    }

    /**
     * A fetch is needed only when the device file name is not null and matches neither
     * LAST_LANGUAGE_LOCAL nor LAST_LANGUAGE_FILE. Example: device "fr", local "en", file "en"
     * gives a fetch; device "en" does not.
     */
    public final void updateLanguage() {
        LogUtils.logDebug("LanguageManager", "updateLanguage");
        // Refreshed so the fetch tasks use the current context for the popup.
        context = AppContext.getContext();
        boolean getNewLanguageFile = false;

        String newLanguageNative = LanguageFileStore.getLanguageFileName();
        String lastLanguageNative = Prefs.getString(PrefKey.LAST_LANGUAGE_LOCAL);
        String lastLanguageFile = Prefs.getString(PrefKey.LAST_LANGUAGE_FILE);

        LogUtils.logDebug("LanguageManager", "lastLanguageFile: " + lastLanguageFile);
        LogUtils.logDebug("LanguageManager", "lastLanguageNative: " + lastLanguageNative);
        LogUtils.logDebug("LanguageManager", "newLanguageNative: " + newLanguageNative);

        // only check for an update while the session is not closed or the push service is enabled
        if (LoginManager.getSessionState() != SessionState.CLOSED || Prefs.getBoolean(PrefKey.PUSH_SERVICE_ENABLED)) {

            if (newLanguageNative == null) {
                LogUtils.logDebug("LanguageManager", "native language is null");
                getNewLanguageFile = false;
            }
            else if (newLanguageNative.equals(lastLanguageNative)) {
                // already up to date
            }
            else if (newLanguageNative.equals(lastLanguageFile)) {
                // already up to date
            }
            else {
                LogUtils.logDebug("LanguageManager", "language file need an update");
                getNewLanguageFile = true;
            }

            if (!getNewLanguageFile) {
                LogUtils.logDebug("LanguageManager", "language file dose not need an update");
            }

            // get new language file
            if (getNewLanguageFile) {
                // Only one of the two tasks runs, chosen by the CMMS_FEATURE flag.
                if (FeatureFlags.isResourceTrue(StringIds.CMMS_FEATURE)) {
                    LogUtils.logDebug("LanguageManager", "RetrieveStringsTaskFromCMMS");
                    RetrieveStringsFromCmmsTask task = new RetrieveStringsFromCmmsTask(this);
                    task.execute();
                } else {
                    LogUtils.logDebug("LanguageManager", "RetrieveStringsTask");
                    RetrieveStringsTask task2 = new RetrieveStringsTask(this);
                    task2.execute();
                }
            }
        }

        // execute returns before the download finishes, so this picks among files already stored.
        selectLanguageFile();
    }

}
