/*
 * Responds to the phone verification prompt: confirming shows progress and has SbbLoginHandler
 * retrieve the languages, while cancelling closes the app through PicoStartTab.closeApp(true).
 */
package com.oblezo.android.pico.login.sbb;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.PaltelCallback;

/** Listener for the phone number verification result. */
final class PhoneVerifyResultListener
    implements
    PaltelCallback
    {
	private final SBBLoginActivity act;

	PhoneVerifyResultListener(SBBLoginActivity activity) {
		act = activity;
	}

	@Override
	public final void onConfirm() {
		act.showProgress();
		SbbLoginHandler.getInstance().retrieveLanguages();
	}

	@Override
	public final void onCancel() {
		PicoStartTab.closeApp(true);
	}
}
