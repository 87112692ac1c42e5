package com.oblezo.android.pico;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * The location is unknown, so the country's rule can't be checked: OK opens the location
 * settings.
 */
final class GsmConfirmListener implements DialogInterface.OnClickListener {
	final PelephoneInActivity activity;

	GsmConfirmListener(PelephoneInActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
