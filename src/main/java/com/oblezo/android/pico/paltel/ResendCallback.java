package com.oblezo.android.pico.paltel;

/**
 * Retry resends the code with the values kept from the last validation. Dismiss does nothing.
 */
final class ResendCallback implements RetryCallback {

    final PaltelLoginActivity activity;

    ResendCallback(PaltelLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onDismiss() {

    }

    @Override
    public final void onRetry() {
        activity.showProgress();
        LoginHandler.getInstance().resendCode();
    }
}
