/*
 * On a click, opens a confirm dialog with a localized title, message and button labels. Confirming
 * runs ConfirmDialogCallback, which clears the settings notification and resets login.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.log.ui.DialogHelper;

final class ConfirmDialogClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	ConfirmDialogClickListener(SettingsActivity ownerActivity) {
		activity = ownerActivity;
	}

	@Override
	public final void onClick(View v) {
		DialogHelper.showConfirmDialog(
				activity,
				activity.getString(ResIds.confirmTitle),
				activity.getString(ResIds.confirmMessage),
				new ConfirmDialogCallback(this),
				activity.getString(ResIds.confirmOk),
				activity.getString(ResIds.confirmCancel));
	}
}
