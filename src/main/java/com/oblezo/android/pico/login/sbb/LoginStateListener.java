/*
 * PaltelCallback for an existing login state: confirming shows progress and logs in through
 * SbbLoginHandler. Cancelling shows progress, sets CMMS_LOGGED_IN to false and fetches the domain
 * list again.
 */
package com.oblezo.android.pico.login.sbb;

import com.oblezo.android.pico.paltel.PaltelCallback;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class LoginStateListener implements PaltelCallback {
	
	@Override
	public final void onConfirm() {
		activity.showProgress();
		SbbLoginHandler.getInstance().login();
	}
	
	@Override
	public final void onCancel() {
		activity.showProgress();
		Prefs.setBoolean(PrefKey.CMMS_LOGGED_IN, false);
		SbbLoginHandler.getInstance().retrieveDomains();
	}
	
	LoginStateListener(SBBLoginActivity activity) {
		this.activity = activity;
	}
	
	private final SBBLoginActivity activity;

}
