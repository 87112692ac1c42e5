/*
 * Handles the error dialog shown when fetching the domain list fails: confirming shows progress
 * and asks SbbLoginHandler for the domains again, while cancelling closes the app through
 * PicoStartTab.closeApp(true).
 */
package com.oblezo.android.pico.login.sbb;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.PaltelCallback;

final class RetryStringsCallback implements PaltelCallback {
    final SBBLoginActivity activity;

    RetryStringsCallback(SBBLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        this.activity.showProgress();
        SbbLoginHandler.getInstance().retrieveDomains();
    }

    @Override
    public final void onCancel() {
        PicoStartTab.closeApp(true);
    }
}
