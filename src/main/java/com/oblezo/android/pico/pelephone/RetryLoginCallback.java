/*
 * Error-dialog handler for repeated string-load failures. Confirming shows progress and requests
 * the strings again, with the activity's failure count already reset to 0; cancelling calls
 * PicoStartTab.closeApp(true).
 */
package com.oblezo.android.pico.pelephone;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.LoginHandler;
import com.oblezo.android.pico.paltel.PaltelCallback;

final class RetryLoginCallback implements PaltelCallback {

    final PelephoneLoginActivity activity;

    RetryLoginCallback(PelephoneLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onConfirm() {
        activity.showProgress();
        LoginHandler.getInstance().retrieveStrings();
    }

    @Override
    public final void onCancel() {
        PicoStartTab.closeApp(true);
    }
}
