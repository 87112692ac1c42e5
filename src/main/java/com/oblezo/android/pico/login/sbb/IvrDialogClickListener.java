/*
 * Dialog click handler that ignores which item was chosen: it cancels the dialog, sets loginMethod
 * to "IVR", starts validation with that method and shows the signup screen.
 */
package com.oblezo.android.pico.login.sbb;

import android.content.DialogInterface;

final class IvrDialogClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		dialog.cancel();
		activity.loginMethod = "IVR";
    	SbbLoginHandler.getInstance().validateStored(activity.loginMethod);
		activity.showSignupScreen();
	}

	IvrDialogClickListener(SBBLoginActivity activity) {
		this.activity = activity;
	}
	
	private final SBBLoginActivity activity;

}
