package com.oblezo.android.pico.login.sbb;

import com.oblezo.android.pico.paltel.ChoiceCallback;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class LoginStateListener implements ChoiceCallback {
	
	@Override
	public final void onPositive() {
		activity.showProgress();
		SbbLoginHandler.getInstance().login();
	}
	
	@Override
	public final void onNegative() {
		activity.showProgress();
		Prefs.setBoolean(PrefKey.CMMS_LOGGED_IN, false);
		SbbLoginHandler.getInstance().retrieveDomains();
	}
	
	LoginStateListener(SBBLoginActivity activity) {
		this.activity = activity;
	}
	
	private final SBBLoginActivity activity;

}
