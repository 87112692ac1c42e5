/*
 * Starts the next login step behind a progress indicator. When the saved UPC_DOMAIN equals the
 * language_selection_domain string, the language list is fetched first; any other value, including
 * an unset one, goes straight to retrieving strings.
 */
package com.oblezo.android.pico.login.sbb;

import android.view.View;

import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class LoginButtonClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View arg0) {
		if (activity.getString(StringIds.language_selection_domain).equals(
				Prefs.getString(PrefKey.UPC_DOMAIN))) {
			activity.showProgress();
			SbbLoginHandler.getInstance().retrieveLanguages();
		} else {
			activity.showProgress();
			SbbLoginHandler.getInstance().retrieveStrings();
		}
	}

	LoginButtonClickListener(SBBLoginActivity activity) {
		this.activity = activity;
	}
	
	private final SBBLoginActivity activity;

}
