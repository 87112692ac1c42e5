/*
 * Resend button handler. It shows progress and asks LoginHandler to resend the code with the
 * details stored by the last validateCredentials call.
 */
package com.oblezo.android.pico.paltel;

import android.view.View;

final class ResendCodeClickListener implements View.OnClickListener {

    final PaltelLoginActivity activity;

    ResendCodeClickListener(PaltelLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.showProgress();
        LoginHandler.getInstance().resendCode();
    }
}
