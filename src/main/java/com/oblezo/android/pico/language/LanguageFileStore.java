package com.oblezo.android.pico.language;

import com.oblezo.android.infra.AppContext;

import java.util.Locale;

/**
 * The app's language, with the member that the contact sync calls.
 */
public final class LanguageFileStore {

    private static LanguageFileStore instance;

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
}
