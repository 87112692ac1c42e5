/*
 * Pairs a language code with its display name for getAvailableLanguages.
 */
package com.oblezo.android.pico.language;

public final class LanguageItem {
	final LanguageManager owner;

	public LanguageItem(LanguageManager manager) {
		this.owner = manager;
	}

	public String code;
    public String displayName;
}
