package com.oblezo.android.pico.login.sbb;

import android.content.DialogInterface;

/**
 * Cancel on the no-default-phone dialog: no call-back validation; the validate screen stays.
 */
final class ValidateFailureListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		dialog.cancel();
	}

	ValidateFailureListener(SBBLoginActivity activity) {
		this.activity = activity;
	}

	private final SBBLoginActivity activity;
}
