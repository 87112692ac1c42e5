/*
 * A dialog button handler that closes the app when the offline mode is declined.
 */
package com.oblezo.android.pico.login;

import android.content.DialogInterface;

/**
 * Declining the offline mode closes the app.
 */
final class DeclineOfflineListener implements DialogInterface.OnClickListener {
    private final UPCLoginActivity activity;

    DeclineOfflineListener(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Always passes true; the dialog and the button pressed are not looked at.
        BasePicoStart.closeApp(true);
    }
}
