/*
 * Closes the popup screen when its close button is tapped.
 */
package com.oblezo.android.pico;

import android.view.View;

/**
 * The close button of the popup.
 */
final class PelephonePopupCloseListener implements View.OnClickListener {
	final PelephonePopupActivity activity;

	PelephonePopupCloseListener(PelephonePopupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Nothing is saved before the popup finishes.
		activity.finish();
	}
}
