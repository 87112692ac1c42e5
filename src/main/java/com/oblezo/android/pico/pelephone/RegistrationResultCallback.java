package com.oblezo.android.pico.pelephone;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.PaltelCallback;

/**
 * Retry sets the client status to the login type again; Exit closes the app.
 */
final class RegistrationResultCallback implements PaltelCallback {
    final PelephoneLoginActivity activity;

    RegistrationResultCallback(PelephoneLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onConfirm() {
        activity.showProgress();
        PelephoneManager.getInstance().fetchPopupWithCode(activity.username, activity.loginType);
    }

    @Override
    public final void onCancel() {
        PicoStartTab.closeApp(true);
    }
}
