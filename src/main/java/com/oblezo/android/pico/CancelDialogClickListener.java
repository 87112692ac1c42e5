/*
 * Dialog button handler, built for the location toggle listener. It only cancels the dialog it
 * belongs to and changes nothing else.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    private final LocationToggleListener owner;

    CancelDialogClickListener(LocationToggleListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
