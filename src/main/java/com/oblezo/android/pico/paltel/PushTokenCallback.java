package com.oblezo.android.pico.paltel;


/**
 * Retry resends the last stored push token. Dismissing opens the app all the same, without push.
 */
final class PushTokenCallback implements PaltelCallback {

    final PaltelLoginActivity activity;

    PushTokenCallback(PaltelLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onCancel() {
        activity.startApp();
    }

    @Override
    public final void onConfirm() {
        activity.showProgress();
        LoginHandler.getInstance().retryPushToken();
    }
}
