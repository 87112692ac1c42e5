package com.oblezo.android.pico.login.sbb;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.ChoiceCallback;

final class FallbackLoginListener implements ChoiceCallback {
	
	@Override
	public final void onPositive() {
		activity.showProgress();
		SbbLoginHandler.getInstance().retrieveStrings();
	}
	
	@Override
	public final void onNegative() {
		PicoStartTab.show(true);
	}
	
	FallbackLoginListener(SBBLoginActivity activity) {
		this.activity = activity;
	}
	
	private final SBBLoginActivity activity;

}
