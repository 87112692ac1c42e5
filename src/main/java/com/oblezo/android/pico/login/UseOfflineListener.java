package com.oblezo.android.pico.login;

import android.content.DialogInterface;

import com.oblezo.android.pico.genericlogin.LoginMode;

/**
 * The offline mode: the app opens without a login, as the remembered user.
 */
final class UseOfflineListener implements DialogInterface.OnClickListener {
    private final UPCLoginActivity activity;

    UseOfflineListener(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LoginManager.loginMode = LoginMode.OFFLINE;
        activity.goToMain();
    }
}
