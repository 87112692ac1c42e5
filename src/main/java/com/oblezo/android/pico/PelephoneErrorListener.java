package com.oblezo.android.pico;

import android.content.DialogInterface;

/**
 * The IN change failed: OK closes the IN screen.
 */
final class PelephoneErrorListener implements DialogInterface.OnClickListener {
	final PelephoneInActivity activity;

	PelephoneErrorListener(PelephoneInActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
