/*
 * On confirmation, shows the activity's progress indicator and asks the shared SbbLoginHandler to
 * refresh the session; cancelling does nothing at all.
 */
package com.oblezo.android.pico.login.sbb;

import com.oblezo.android.pico.paltel.PaltelCallback;

final class CancelCallback implements PaltelCallback {
	private final SBBLoginActivity act;

	CancelCallback(SBBLoginActivity activity) {
		act = activity;
	}

	@Override
	public final void onConfirm() {
		act.showProgress();
		SbbLoginHandler.getInstance().refreshSession();
	}

	@Override
	public final void onCancel() {
		// nothing to do on cancel
	}
}
