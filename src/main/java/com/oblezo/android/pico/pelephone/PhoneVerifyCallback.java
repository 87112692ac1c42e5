/*
 * Error-dialog handler for a failed popup fetch. Confirming shows progress and fetches the popup
 * again for the activity's current username; cancelling calls BasePicoStart.closeApp(true).
 */
package com.oblezo.android.pico.pelephone;

import com.oblezo.android.pico.login.BasePicoStart;
import com.oblezo.android.pico.paltel.PaltelCallback;

final class PhoneVerifyCallback implements PaltelCallback {
    final PelephoneLoginActivity activity;

    PhoneVerifyCallback(PelephoneLoginActivity pelephoneLoginActivity) {
        activity = pelephoneLoginActivity;
    }

    @Override
    public final void onConfirm() {
        activity.showProgress();
        PelephoneManager.getInstance().fetchPopup(activity.username);
    }

    @Override
    public final void onCancel() {
        BasePicoStart.closeApp(true);
    }
}
