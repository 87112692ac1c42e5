package com.oblezo.android.pico.pelephone;

import com.oblezo.android.pico.login.WebCancelListener;

/**
 * Cancelling the signup page's progress goes back to the start of the signup.
 */
final class SignupConfirmListener implements WebCancelListener {
    final PelephoneLoginActivity activity;

    SignupConfirmListener(PelephoneLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onCancel() {
        activity.showLandlineValidation();
    }
}
