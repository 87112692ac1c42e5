/*
 * Closes the whole app through BasePicoStart.closeApp(true) when the too-many-devices dialog's
 * cancel is tapped, whatever view was tapped.
 */
package com.oblezo.android.pico.login;

import android.view.View;

/**
 * Too many devices: cancel closes the app.
 */
final class MaxClientsCancelListener implements View.OnClickListener {
    private final UPCDialogActivity activity;

    MaxClientsCancelListener(UPCDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BasePicoStart.closeApp(true);
    }
}
