package com.oblezo.android.pico.pelephone;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.LoginHandler;
import com.oblezo.android.pico.paltel.PaltelCallback;

/**
 * Retry repeats the validation with the stored numbers and the verification method; Exit closes the app.
 */
final class ValidationCallback implements PaltelCallback {
    final PelephoneLoginActivity activity;

    ValidationCallback(PelephoneLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onConfirm() {
        activity.showProgress();
        LoginHandler.getInstance().validatePasskey(activity.verificationMethod);
    }

    @Override
    public final void onCancel() {
        PicoStartTab.closeApp(true);
    }
}
