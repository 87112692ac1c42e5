/*
 * Reopens the signup screen when the dialog is cancelled before signup completes; once
 * TermsWebViewClient has set signedUp, cancelling does nothing.
 */
package com.oblezo.android.pico.login.sbb;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (!activity.signedUp) {
			activity.showSignupScreen();
		}
	}

	CancelListener(SBBLoginActivity activity) {
		this.activity = activity;
	}
	
	private final SBBLoginActivity activity;

}
