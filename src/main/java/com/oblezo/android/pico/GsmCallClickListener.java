/*
 * Places a platform ACTION_CALL to the popup activity's phone number and then finishes the
 * activity. Before the call starts, it sets FORCE_NEXT_CALL_TO_GSM.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class GsmCallClickListener implements DialogInterface.OnClickListener {

	final PopUpActivity activity;

	GsmCallClickListener(PopUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(
				Intent.ACTION_CALL, Uri.parse("tel:"
						+ activity.phoneNumber));
		// The flag is written before startActivity, so it already holds when the dial intent runs.
		Prefs.setBoolean(
				PrefKey.FORCE_NEXT_CALL_TO_GSM, true);
		activity.startActivity(intent);
		activity.finish();
	}
}
