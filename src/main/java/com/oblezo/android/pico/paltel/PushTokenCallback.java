package com.oblezo.android.pico.paltel;

import com.oblezo.android.pico.login.PicoStartTab;

/**
 * Retry resends the last stored push token. Dismissing still marks the user as logged in.
 */
final class PushTokenCallback implements RetryCallback {

    final PaltelLoginActivity activity;

    PushTokenCallback(PaltelLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onDismiss() {
        PicoStartTab.setLoggedIn(true);
    }

    @Override
    public final void onRetry() {
        activity.showProgress();
        LoginHandler.getInstance().retryPushToken();
    }
}
