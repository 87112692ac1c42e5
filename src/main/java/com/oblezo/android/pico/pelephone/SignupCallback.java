package com.oblezo.android.pico.pelephone;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.LoginHandler;
import com.oblezo.android.pico.paltel.PaltelCallback;

/**
 * Retry repeats the signup, and the outcome returns through onSignupResult; Exit closes the app.
 */
final class SignupCallback implements PaltelCallback {
    final PelephoneLoginActivity activity;

    SignupCallback(PelephoneLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onConfirm() {
        activity.showProgress();
        LoginHandler.getInstance().retrySignup();
    }

    @Override
    public final void onCancel() {
        PicoStartTab.closeApp(true);
    }
}
