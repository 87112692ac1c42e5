/*
 * WebFinishedListener bound to one login screen; it hides the screen's progress for any finished
 * page, whatever url is passed.
 */
package com.oblezo.android.pico.pelephone;

import com.oblezo.android.pico.login.WebFinishedListener;

/**
 * The signup page has loaded: the progress goes.
 */
final class SignupCancelListener implements WebFinishedListener {
    final PelephoneLoginActivity activity;

    SignupCancelListener(PelephoneLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onPageFinished(String url) {
        activity.hideProgress();
    }
}
