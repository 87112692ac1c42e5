/*
 * A dialog button handler that closes the app through BasePicoStart on any click.
 */
package com.oblezo.android.pico.login;

import android.content.DialogInterface;

/**
 * The retry dialog's close button closes the app.
 */
final class CloseAppListener implements DialogInterface.OnClickListener {
    private final UPCLoginActivity activity;

    CloseAppListener(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Always passes true, whichever button was pressed.
        BasePicoStart.closeApp(true);
    }
}
