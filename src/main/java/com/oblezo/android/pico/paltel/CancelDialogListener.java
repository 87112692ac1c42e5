/*
 * Dialog button handler that cancels the dialog, which also fires any cancel listener attached to
 * it, and then tells the login activity to cancel the login.
 */
package com.oblezo.android.pico.paltel;

import android.content.DialogInterface;

final class CancelDialogListener implements android.content.DialogInterface.OnClickListener {

    final PaltelLoginActivity activity;

    CancelDialogListener(PaltelLoginActivity activity1) {
        activity = activity1;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        activity.cancelLogin();
    }
}
