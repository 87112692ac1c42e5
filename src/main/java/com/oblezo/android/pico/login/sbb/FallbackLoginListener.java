/*
 * PaltelCallback for the fallback prompt: confirming shows progress and asks SbbLoginHandler to
 * retrieve strings, while cancelling closes the app through PicoStartTab.closeApp(true).
 */
package com.oblezo.android.pico.login.sbb;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.PaltelCallback;

final class FallbackLoginListener implements PaltelCallback {
	
	@Override
	public final void onConfirm() {
		activity.showProgress();
		SbbLoginHandler.getInstance().retrieveStrings();
	}
	
	@Override
	public final void onCancel() {
		PicoStartTab.closeApp(true);
	}
	
	FallbackLoginListener(SBBLoginActivity activity) {
		this.activity = activity;
	}
	
	private final SBBLoginActivity activity;

}
