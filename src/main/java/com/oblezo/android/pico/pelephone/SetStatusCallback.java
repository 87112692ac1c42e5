package com.oblezo.android.pico.pelephone;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.LoginHandler;
import com.oblezo.android.pico.paltel.PaltelCallback;

/**
 * Retry asks for the code again, and the outcome returns through onResendCodeResult; Exit closes the app.
 */
final class SetStatusCallback implements PaltelCallback {
    final PelephoneLoginActivity activity;

    SetStatusCallback(PelephoneLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onConfirm() {
        activity.showProgress();
        LoginHandler.getInstance().resendCode();
    }

    @Override
    public final void onCancel() {
        PicoStartTab.closeApp(true);
    }
}
