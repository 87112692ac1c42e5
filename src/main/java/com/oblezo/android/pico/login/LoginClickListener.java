/*
 * Starts the login activity's AUTO_LOGIN step when the form's button is clicked.
 */
package com.oblezo.android.pico.login;

import android.view.View;

/**
 * The login form's button: authenticates the typed user.
 */
final class LoginClickListener implements View.OnClickListener {
    private final UPCLoginActivity activity;

    LoginClickListener(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Goes through the static startStep with the activity, as ConnectTask does for
        // RETRIEVE_STRINGS.
        UPCLoginActivity.startStep(activity, LoginStep.AUTO_LOGIN);
    }
}
