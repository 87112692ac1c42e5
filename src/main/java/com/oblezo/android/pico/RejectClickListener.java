/*
 * Handles a tap on the reject button of an incoming-call popup by sending REJECT through
 * RemoteCallControl. It then dismisses the dialog and finishes the popup activity.
 */
package com.oblezo.android.pico;

import android.app.AlertDialog;
import android.view.View;

import com.oblezo.android.pico.incoming.IncomingCallAction;
import com.oblezo.android.pico.remote.RemoteCallControl;

final class RejectClickListener implements View.OnClickListener {

	final PopUpActivity activity;

	final AlertDialog dialog;

	RejectClickListener(PopUpActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// Sending first makes sure the action goes out before the UI closes.
		RemoteCallControl.send(IncomingCallAction.REJECT);
		dialog.dismiss();
		activity.finish();
	}
}
