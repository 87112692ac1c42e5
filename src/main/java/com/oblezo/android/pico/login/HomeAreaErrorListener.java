package com.oblezo.android.pico.login;

import android.content.DialogInterface;

/**
 * The home-area error can't be got past: its OK closes the app.
 */
final class HomeAreaErrorListener implements DialogInterface.OnClickListener {
    private final UPCLoginActivity activity;

    HomeAreaErrorListener(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BasePicoStart.closeApp(true);
    }
}
