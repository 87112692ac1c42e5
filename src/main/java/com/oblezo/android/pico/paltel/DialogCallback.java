/*
 * PaltelCallback whose confirm asks the login activity to retry the login and whose cancel calls
 * the activity's closeLogin.
 */
package com.oblezo.android.pico.paltel;

final class DialogCallback implements PaltelCallback {

    final PaltelLoginActivity activity;

    DialogCallback(PaltelLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onCancel() {
        activity.closeLogin();
    }

    @Override
    public final void onConfirm() {
        activity.retryLogin();
    }
}
