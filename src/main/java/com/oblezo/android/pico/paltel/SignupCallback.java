package com.oblezo.android.pico.paltel;

/**
 * Retry repeats signup with the passkey stored by the previous signup call.
 */
final class SignupCallback implements RetryCallback {

    final PaltelLoginActivity activity;

    SignupCallback(PaltelLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onDismiss() {

    }

    @Override
    public final void onRetry() {
        activity.showProgress();
        LoginHandler.getInstance().retrySignup();
    }
}
