package com.oblezo.android.pico.pelephone;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.PaltelCallback;

/**
 * Going on from the offline or the network prompt (outside the home country, or with no known
 * location) sets the client status to login type 2, as the screen does without the prompt; Exit
 * closes the app.
 */
final class OfflinePromptCallback implements PaltelCallback {
    final PelephoneLoginActivity activity;

    OfflinePromptCallback(PelephoneLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onConfirm() {
        activity.loginType = 2;
        activity.showProgress();
        PelephoneManager.getInstance().fetchPopupWithCode(activity.username, activity.loginType);
    }

    @Override
    public final void onCancel() {
        PicoStartTab.closeApp(true);
    }
}
