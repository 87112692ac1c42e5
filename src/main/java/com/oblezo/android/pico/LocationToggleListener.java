/*
 * Watches a settings switch. When the switch is turned on while the country check reports that the
 * location is unavailable, it shows a dialog offering the location settings or cancel.
 */
package com.oblezo.android.pico;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.login.LoginState;
import com.oblezo.android.pico.policy.ClientConfig;

/**
 * A setting that needs the device's location: switched on while the location is off, it offers
 * the system's location settings (LocationSettingsClickListener) or to cancel.
 */
final class LocationToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    LocationToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only one case shows the dialog: the switch was turned on and the country check returns
        // LOCATION_UNAVAILABLE. Turning the switch off, or any other check result, shows nothing.
        if (isChecked && ConnectionPolicy.getCountryAccess(true) == LoginState.LOCATION_UNAVAILABLE) {
            // The message and button texts come from the resource ids in ClientConfig. Each
            // button's listener gets this listener, not the activity.
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(ClientConfig.locationDisabledMessageId))
                    .setPositiveButton(activity.getString(ClientConfig.positiveButtonTextId),
                            new LocationSettingsClickListener(this))
                    .setNegativeButton(activity.getString(ClientConfig.negativeButtonTextId),
                            new CancelDialogClickListener(this))
                    .show();
        }
    }
}
