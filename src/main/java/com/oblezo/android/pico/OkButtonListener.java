/*
 * Closes the IN screen when its OK button is tapped.
 */
package com.oblezo.android.pico;

import android.view.View;

/**
 * OK closes the IN screen.
 */
final class OkButtonListener implements View.OnClickListener {
	final PelephoneInActivity activity;

	OkButtonListener(PelephoneInActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Finishing returns the user to the screen beneath.
		activity.finish();
	}
}
