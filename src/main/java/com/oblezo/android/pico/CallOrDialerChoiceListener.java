/*
 * Handles the pick in a call-method dialog for a PopUpActivity. It shows the chosen label, then
 * either places a platform call to the activity's phone number or hands the number to
 * DialerService. The activity is finished either way.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.oblezo.android.infra.intentservice.WakefulIntentService;
import com.oblezo.android.pico.intentservice.DialerService;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.ui.DialogHelper;

final class CallOrDialerChoiceListener implements DialogInterface.OnClickListener {

	final PopUpActivity activity;

	CallOrDialerChoiceListener(PopUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The index from the dialog picks a label from callMethodChoices, so that array and the
		// dialog's items must stay in the same order.
		String[] choices = activity.getResources()
				.getStringArray(
						ArrayResources.callMethodChoices);
		DialogHelper.show(activity, choices[which]);
		// For index 0, FORCE_NEXT_CALL_TO_GSM is set before ACTION_CALL starts, so the flag is in
		// place when the call goes out.
		if (which == 0) {
			Intent intent = new Intent(
					Intent.ACTION_CALL, Uri
							.parse("tel:" + activity.phoneNumber));
			Prefs.setBoolean(
					PrefKey.FORCE_NEXT_CALL_TO_GSM,
					true);
			activity.startActivity(intent);
		} else {
			// Any other index passes the number through a static field and takes a wake lock
			// before the service starts, because the service intent carries no extras.
			PhApp.natvieCallPhoneNumber = activity.phoneNumber;
			WakefulIntentService
					.acquireWakeLock(activity);
			activity.startService(new Intent(
					activity, DialerService.class));
		}
		activity.finish();
	}
}
