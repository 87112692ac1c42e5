package com.oblezo.android.pico.login;

import android.content.DialogInterface;

/**
 * The login notice's OK: back to the login form, which shows.
 */
final class InfoOkListener implements DialogInterface.OnClickListener {
    private final UPCLoginActivity activity;

    InfoOkListener(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
