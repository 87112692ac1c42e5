/*
 * Dialog button handler that finishes the MapsActivity it was built with, whichever button was
 * pressed.
 */
package com.oblezo.android.pico.policy;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {

    final MapsActivity activity;

    CloseClickListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
