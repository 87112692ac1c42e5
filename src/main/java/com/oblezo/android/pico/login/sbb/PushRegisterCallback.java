/*
 * On confirmation, shows progress, resets the GCM registration and registers again with the sender
 * id from the string resources, then continues with the activity's offline login; cancelling
 * closes the app.
 */
package com.oblezo.android.pico.login.sbb;

import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.gcm.GcmRegistrar;
import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.PaltelCallback;

final class PushRegisterCallback implements PaltelCallback {
	
	private final SBBLoginActivity act;

	PushRegisterCallback(SBBLoginActivity activity) {
		act = activity;
	}
	
	@Override
	public final void onConfirm() {
		act.showProgress();
		GcmRegistrar.reset();
		GcmRegistrar.register(act.getString(StringIds.gcm_sender_id));
		act.handleOfflineLogin();
	}

	@Override
	public final void onCancel() {
		PicoStartTab.closeApp(true);
	}
	
}
