/*
 * Copies the password field into the SBB_PASSWORD preference after every edit, storing the whole
 * current text; only afterTextChanged does any work, and the other two callbacks are empty.
 */
package com.oblezo.android.pico.login.sbb;

import android.text.Editable;
import android.text.TextWatcher;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class PasswordWatcher implements TextWatcher {

	@Override
	public final void afterTextChanged(Editable arg0) {
		// A cleared field stores an empty string rather than null.
		Prefs.setString(PrefKey.SBB_PASSWORD, arg0.toString());
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {}

	PasswordWatcher(SBBLoginActivity activity) {
		this.activity = activity;
	}
	
	private final SBBLoginActivity activity;
}
