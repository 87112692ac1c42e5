/*
 * On a click, calls BasePicoStart.stopAndExit and then finishes the popup activity.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

import com.oblezo.android.pico.login.BasePicoStart;

final class PicoStartResetClickListener implements DialogInterface.OnClickListener {

	final PopUpActivity activity;

	PicoStartResetClickListener(PopUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The stop runs first, so the activity closes only after the exit has been requested.
		BasePicoStart.stopAndExit();
		activity.finish();
	}
}
