package com.oblezo.android.pico.language;

/**
 * A language file that the app keeps: its language code and the version the server gave it.
 */
public final class LanguageFile {

    private final String languageCode;
    private final int version;

    public LanguageFile(String languageCode, int version) {
        this.languageCode = languageCode;
        this.version = version;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public int getVersion() {
        return version;
    }
}
