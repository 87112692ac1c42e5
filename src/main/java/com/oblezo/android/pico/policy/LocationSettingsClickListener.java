/*
 * Dialog button handler that opens the system location source settings screen through the
 * activity's context, whichever button was pressed.
 */
package com.oblezo.android.pico.policy;

import android.content.DialogInterface;
import android.content.Intent;

final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    final MapsActivity activity;

    LocationSettingsClickListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        this.activity.context.startActivity(intent);
    }
}
