/*
 * Error-dialog handler for a failed push-token update. Confirming shows progress and calls
 * LoginHandler.retryPushToken(); cancelling calls PicoStartTab.closeApp(true).
 */
package com.oblezo.android.pico.pelephone;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.PaltelCallback;
import com.oblezo.android.pico.paltel.LoginHandler;

final class RegistrationCallback implements PaltelCallback {
    final PelephoneLoginActivity activity;

    RegistrationCallback(PelephoneLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onConfirm() {
        activity.showProgress();
        LoginHandler.getInstance().retryPushToken();
    }

    @Override
    public final void onCancel() {
        PicoStartTab.closeApp(true);
    }
}
