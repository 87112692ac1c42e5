/*
 * Handles a dialog button by starting a fresh ReactivateServiceTask for the settings activity;
 * which button was pressed is not checked.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class DialogConfirmListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    // basically constructor
    DialogConfirmListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new ReactivateServiceTask(activity, (byte) 0).execute(new Void[0]);
    }
}
