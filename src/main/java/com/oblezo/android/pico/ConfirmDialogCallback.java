/*
 * On confirmation of the settings confirm dialog, cancels the settings notification and resets the
 * login state.
 */
package com.oblezo.android.pico;

import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.log.ui.RefreshCallback;

final class ConfirmDialogCallback implements RefreshCallback {
	final ConfirmDialogClickListener parent;

	ConfirmDialogCallback(ConfirmDialogClickListener confirmDialogClickListener) {
		parent = confirmDialogClickListener;
	}

	@Override
	public final void onConfirm() {
		// The returned instance is dropped, and the cancel that follows is called statically.
		NotificationUtils.getInstance();
		NotificationUtils.cancelSettingsNotification();
		// The settings notification is cleared first, then the login is reset.
		SettingsActivity.resetLoginState();
 	}
}
