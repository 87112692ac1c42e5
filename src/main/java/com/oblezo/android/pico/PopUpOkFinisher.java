/*
 * On any button index of its dialog, finishes the popup activity; it ignores which button was
 * pressed.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class PopUpOkFinisher implements DialogInterface.OnClickListener {

	final PopUpActivity activity;

	PopUpOkFinisher(PopUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
