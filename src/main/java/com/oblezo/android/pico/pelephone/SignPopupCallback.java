/*
 * Error-dialog callback bound to one login screen: confirming shows its progress and repeats
 * PelephoneManager's signPopup for the screen's username, and cancelling shuts the app down
 * through PicoStartTab.
 */
package com.oblezo.android.pico.pelephone;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.PaltelCallback;

/**
 * Retry signs the popup again; Exit closes the app.
 */
final class SignPopupCallback implements PaltelCallback {
    final PelephoneLoginActivity activity;

    SignPopupCallback(PelephoneLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onConfirm() {
        activity.showProgress();
        PelephoneManager.getInstance().signPopup(activity.username);
    }

    @Override
    public final void onCancel() {
        PicoStartTab.closeApp(true);
    }
}
