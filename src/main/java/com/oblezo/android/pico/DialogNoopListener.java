/*
 * Lets a dialog button be wired with no action; the activity reference is stored but never read
 * here.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class DialogNoopListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    // basically constructor
    DialogNoopListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
