/*
 * On a tap, calls RingtoneActivity.pickRingtoneFile with the owning activity.
 */
package com.oblezo.android.pico;

import android.view.View;

final class RingtoneClickListener implements View.OnClickListener {

	final RingtoneActivity activity;

	RingtoneClickListener(RingtoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		RingtoneActivity.pickRingtoneFile(this.activity);
	}
}
