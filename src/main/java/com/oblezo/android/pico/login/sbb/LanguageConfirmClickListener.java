/*
 * Confirms the chosen language: it shows progress, stores the selected LanguageItem's code in
 * USER_CHOSEN_LANGUAGE, then asks SbbLoginHandler to retrieve strings, so the preference is
 * written before that request starts. The adapter's selected position must be a valid index into
 * languages; LanguageItemClickListener sets it when a row is tapped.
 */
package com.oblezo.android.pico.login.sbb;

import android.view.View;

import com.oblezo.android.pico.adapters.LanguageListAdapter;
import com.oblezo.android.pico.language.LanguageItem;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

import java.util.List;

final class LanguageConfirmClickListener implements View.OnClickListener {
	
	@Override
	public final void onClick(View arg0) {
		activity.showProgress();
		String lang = ((LanguageItem) languages.get(languageAdapter.getSelectedPosition())).code;
		Prefs.setString(PrefKey.USER_CHOSEN_LANGUAGE, lang);
		SbbLoginHandler.getInstance().retrieveStrings();
	}

	LanguageConfirmClickListener(SBBLoginActivity activity, List languages,
			LanguageListAdapter languageAdapter) {
		this.activity = activity;
		this.languages = languages;
		this.languageAdapter = languageAdapter;
	}
	
	private final SBBLoginActivity activity;
	private final List languages;
	private final LanguageListAdapter languageAdapter;

}
