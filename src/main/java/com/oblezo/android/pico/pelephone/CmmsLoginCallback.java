/*
 * Error-dialog handler for a failed login. Confirming shows progress and retries
 * LoginHandler.login() with the activity as its listener; cancelling calls
 * PicoStartTab.closeApp(true).
 */
package com.oblezo.android.pico.pelephone;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.PaltelCallback;
import com.oblezo.android.pico.paltel.LoginHandler;

final class CmmsLoginCallback implements PaltelCallback {

    final PelephoneLoginActivity activity;

    CmmsLoginCallback(PelephoneLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onConfirm() {
        activity.showProgress();
        LoginHandler.getInstance().login();
    }

    @Override
    public final void onCancel() {
        PicoStartTab.closeApp(true);
    }
}
