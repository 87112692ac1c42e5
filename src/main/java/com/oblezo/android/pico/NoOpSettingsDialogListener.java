/*
 * Keeps its settings activity but does nothing on a click; any dismissal comes from the dialog's
 * own button handling.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class NoOpSettingsDialogListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	NoOpSettingsDialogListener(SettingsActivity ownerActivity) {
		activity = ownerActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
	}
}
