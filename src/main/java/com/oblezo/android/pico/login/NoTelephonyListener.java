package com.oblezo.android.pico.login;

import android.view.View;

/**
 * Without telephony the service can't run: the button closes the app.
 */
final class NoTelephonyListener implements View.OnClickListener {
    private final UPCDialogActivity activity;

    NoTelephonyListener(UPCDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BasePicoStart.closeApp(true);
    }
}
