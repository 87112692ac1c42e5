/*
 * Records acceptance of the terms in UPC_T_AND_C and shows progress, then starts signup through
 * SbbLoginHandler with the activity's passkey; the preference is written before the request
 * begins.
 */
package com.oblezo.android.pico.login.sbb;

import android.view.View;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class TermsAcceptClickListener implements View.OnClickListener {
	
	@Override
	public final void onClick(View view) {
		Prefs.setBoolean(PrefKey.UPC_T_AND_C, true);
		activity.showProgress();
		SbbLoginHandler.getInstance().signup(activity.passkey);
	}

	TermsAcceptClickListener(SBBLoginActivity activity) {
		this.activity = activity;
	}
	
	private final SBBLoginActivity activity;

}
