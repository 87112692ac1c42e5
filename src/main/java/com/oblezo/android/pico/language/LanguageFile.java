package com.oblezo.android.pico.language;

import java.util.Map;

/**
 * A language file that the app keeps: its language code, the version the server gave it and its
 * texts by resource name.
 */
public final class LanguageFile {

    private final String languageCode;
    private final int version;
    private final Map<String, String> texts;

    public LanguageFile(String languageCode, int version, Map<String, String> texts) {
        this.languageCode = languageCode;
        this.version = version;
        this.texts = texts;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public int getVersion() {
        return version;
    }

    /** The file's text for the resource name, or null when it has none. */
    public String getText(String name) {
        return texts.get(name);
    }
}
