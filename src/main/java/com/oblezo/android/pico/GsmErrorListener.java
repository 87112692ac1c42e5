package com.oblezo.android.pico;

import android.content.DialogInterface;

/**
 * The country does not allow IN: OK closes the IN screen.
 */
final class GsmErrorListener implements DialogInterface.OnClickListener {
	final PelephoneInActivity activity;

	GsmErrorListener(PelephoneInActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
