package com.oblezo.android.pico.paltel;

import com.oblezo.android.pico.login.PicoStartTab;

/**
 * Retry resends the last stored push token. Dismissing still marks the user as logged in.
 */
final class PushTokenCallback implements PaltelCallback {

    final PaltelLoginActivity activity;

    PushTokenCallback(PaltelLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onCancel() {
        PicoStartTab.setLoggedIn(true);
    }

    @Override
    public final void onConfirm() {
        activity.showProgress();
        LoginHandler.getInstance().retryPushToken();
    }
}
