/*
 * On a click, stores a FacebookLoginCallback2 in a static field of FacebookActivity and then
 * starts that activity.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

final class FacebookLoginClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	FacebookLoginClickListener(SettingsActivity ownerActivity) {
		activity = ownerActivity;
	}

	@Override
	public final void onClick(View v) {
		// The callback is set before the activity starts, so it is already in place when the
		// activity completes.
		FacebookActivity.loginListener = new FacebookLoginCallback2(
				this);
		activity.startActivity(new Intent(activity,
				FacebookActivity.class));
	}
}
