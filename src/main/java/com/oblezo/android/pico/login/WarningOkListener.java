package com.oblezo.android.pico.login;

import android.content.DialogInterface;

/**
 * The login warning's OK: back to the login form, which shows.
 */
final class WarningOkListener implements DialogInterface.OnClickListener {
    private final UPCLoginActivity activity;

    WarningOkListener(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
