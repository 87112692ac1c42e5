package com.oblezo.android.pico.paltel;

/**
 * Dismiss closes the login screen; retry repeats the login.
 */
final class DialogCallback implements RetryCallback {

    final PaltelLoginActivity activity;

    DialogCallback(PaltelLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onDismiss() {
        activity.closeLogin();
    }

    @Override
    public final void onRetry() {
        activity.retryLogin();
    }
}
