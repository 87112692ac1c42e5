/*
 * Handles the push-token error dialog: confirming shows progress and resends the token kept from
 * the last updatePushToken call, while cancelling closes the app through
 * PicoStartTab.closeApp(true).
 */
package com.oblezo.android.pico.login.sbb;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.PaltelCallback;

final class UpdatePushTokenCallback implements PaltelCallback {
    final SBBLoginActivity activity;

    UpdatePushTokenCallback(SBBLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        this.activity.showProgress();
        SbbLoginHandler.getInstance().updatePushTokenStored();
    }

    @Override
    public final void onCancel() {
        PicoStartTab.closeApp(true);
    }
}
