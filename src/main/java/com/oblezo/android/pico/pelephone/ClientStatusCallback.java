/*
 * Error-dialog callback tied to one PelephoneLoginActivity: confirming shows the screen's progress
 * and then asks the shared PelephoneManager for the status of the screen's stored username.
 */
package com.oblezo.android.pico.pelephone;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.PaltelCallback;

/**
 * Retry fetches the client status again; Exit closes the app.
 */
final class ClientStatusCallback implements PaltelCallback {
    final PelephoneLoginActivity activity;

    ClientStatusCallback(PelephoneLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onConfirm() {
        // Progress is shown first, before the request is started.
        activity.showProgress();
        PelephoneManager.getInstance().fetchClientStatus(activity.username);
    }

    @Override
    public final void onCancel() {
        PicoStartTab.closeApp(true);
    }
}
