package com.oblezo.android.pico.genericlogin.bezeq;

/**
 * Told how a Bezeq login went: onSuccess or onFailure, then, after a success, onStart when the
 * app can start with the new session.
 */
public interface BezeqCallback {
    void onStart();

    void onSuccess();

    void onFailure();
}
