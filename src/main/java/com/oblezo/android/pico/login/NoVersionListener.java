package com.oblezo.android.pico.login;

import android.content.DialogInterface;

/**
 * The client version is no longer supported: OK closes the app.
 */
final class NoVersionListener implements DialogInterface.OnClickListener {
    private final UPCLoginActivity activity;

    NoVersionListener(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BasePicoStart.closeApp(true);
    }
}
