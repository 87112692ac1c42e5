/*
 * When its dialog is cancelled, finishes the popup activity so no empty popup is left on screen.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class PopUpCancelFinisher implements DialogInterface.OnCancelListener {

	final PopUpActivity activity;

	PopUpCancelFinisher(PopUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
