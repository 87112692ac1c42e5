/*
 * Confirms a settings dialog. It cancels the dialog, then shows progress and starts
 * CmmsLogoutTask2 when the cmmsLogoutFeature resource is true; otherwise it resets login state
 * directly.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class ClearDataConfirmListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	ClearDataConfirmListener(SettingsActivity ownerActivity) {
		activity = ownerActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		if (FeatureFlags.isResourceTrue(ResIds.cmmsLogoutFeature)) {
			activity.showProgress();
			new CmmsLogoutTask2(
					activity, (byte) 0).execute(new Void[0]);
			// Returning here means the direct reset below runs only when the feature is off.
			return;
		}
		SettingsActivity.resetLoginState();
	}
}
