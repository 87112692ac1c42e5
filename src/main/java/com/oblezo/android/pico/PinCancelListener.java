package com.oblezo.android.pico;

import android.content.DialogInterface;

/**
 * The client status could not be read: OK closes the IN screen.
 */
final class PinCancelListener implements DialogInterface.OnClickListener {
	final PelephoneInActivity activity;

	PinCancelListener(PelephoneInActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
