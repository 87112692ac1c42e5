/*
 * Callback the string-fetch tasks run after saving a new server language file.
 */
package com.oblezo.android.pico.language;

public interface LanguageChangeListener {
    void onLanguageChanged();
}
