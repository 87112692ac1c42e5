/*
 * Login button handler: it shows the activity's progress state and starts LoginHandler's login
 * task, whose outcome arrives later through onLoginResult.
 */
package com.oblezo.android.pico.paltel;

import android.view.View;

final class LoginClickListener implements android.view.View.OnClickListener {

    final PaltelLoginActivity activity;

    LoginClickListener(PaltelLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.showProgress();
        LoginHandler.getInstance().login();
    }
}
