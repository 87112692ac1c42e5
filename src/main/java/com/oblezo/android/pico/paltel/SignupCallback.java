/*
 * PaltelCallback that shows progress and retries signup with the passkey stored by the last signup
 * call; cancelling does nothing.
 */
package com.oblezo.android.pico.paltel;

final class SignupCallback implements PaltelCallback {

    final PaltelLoginActivity activity;

    SignupCallback(PaltelLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onCancel() {

    }

    @Override
    public final void onConfirm() {
        activity.showProgress();
        LoginHandler.getInstance().retrySignup();
    }
}
