/*
 * Connects the login callback to the splash screen: onStart starts the app flow. Success and
 * failure both turn on PicoStartTab auto-start, so the outcome does not change that setting.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.genericlogin.bezeq.BezeqCallback;
import com.oblezo.android.pico.login.PicoStartTab;

final class SplashBezeqCallback implements BezeqCallback {
    final SplashActivity activity;

    SplashBezeqCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.startAppFlow();
    }

    @Override
    public void onSuccess() {
        PicoStartTab.setAutoStart(true);
    }

    @Override
    public void onFailure() {
        PicoStartTab.setAutoStart(true);
    }
}
