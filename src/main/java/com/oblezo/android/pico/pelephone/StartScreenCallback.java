/*
 * Prompt handler after a failed login with error code 5 or 13: confirming returns the activity to
 * the welcome screen, and cancelling calls PicoStartTab.closeApp(true).
 */
package com.oblezo.android.pico.pelephone;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.PaltelCallback;

final class StartScreenCallback implements PaltelCallback {

    final PelephoneLoginActivity activity;

    StartScreenCallback(PelephoneLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onConfirm() {
        activity.showWelcome();
    }

    @Override
    public final void onCancel() {
        PicoStartTab.closeApp(true);
    }
}
