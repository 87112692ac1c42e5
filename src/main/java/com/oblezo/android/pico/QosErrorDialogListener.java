/*
 * Dialog button handler for the poor-quality message. It clears the activity's dialog and records
 * the current time as the last QoS error message time.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

import java.util.Date;

final class QosErrorDialogListener implements DialogInterface.OnClickListener {
    private final ConnectedActivity activity;

    QosErrorDialogListener(ConnectedActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        activity.clearDialog();
        long l = new Date().getTime();
        // The timestamp restarts the message interval checked by the QoS report runnable, which
        // delays the next message.
        Prefs.setLong(PrefKey.LAST_QOS_ERROR_MESSAGE_TIME, l);
    }
}
