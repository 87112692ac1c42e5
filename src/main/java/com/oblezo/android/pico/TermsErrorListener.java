package com.oblezo.android.pico;

import android.content.DialogInterface;

/**
 * The terms could not be fetched: OK closes the terms screen.
 */
final class TermsErrorListener implements DialogInterface.OnClickListener {
	final PelephoneTCActivity activity;

	TermsErrorListener(PelephoneTCActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
