/*
 * Dialog button handler that closes its dialog and opens the system location settings screen,
 * expecting a result.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;
import android.content.Intent;

final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    private final LocationToggleListener owner;

    LocationSettingsClickListener(LocationToggleListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.cancel();
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        // Request code 1201 lets the owning activity recognise this return in its result callback.
        owner.activity.startActivityForResult(intent, 1201);
    }
}
