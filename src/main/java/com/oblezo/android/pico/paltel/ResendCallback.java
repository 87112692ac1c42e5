/*
 * PaltelCallback: confirming shows progress and asks LoginHandler to resend the code using its
 * stored details; cancelling does nothing.
 */
package com.oblezo.android.pico.paltel;

final class ResendCallback implements PaltelCallback {

    final PaltelLoginActivity activity;

    ResendCallback(PaltelLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onCancel() {

    }

    @Override
    public final void onConfirm() {
        activity.showProgress();
        LoginHandler.getInstance().resendCode();
    }
}
