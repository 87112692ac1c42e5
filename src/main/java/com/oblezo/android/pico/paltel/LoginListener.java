/*
 * Callbacks through which LoginHandler's background tasks report each step. In the tasks shown,
 * the int carries the CmmsException error code, or -1 when nothing was thrown.
 */
package com.oblezo.android.pico.paltel;

public interface LoginListener {

    void onLanguageLoaded(LoginResult loginResult);

    void onResendCodeResult(LoginResult loginResult, int i);

    void onSignupResult(LoginResult loginResult, int i, boolean flag, String s);

    void onValidateResult(String s, LoginResult loginResult, int i);

    void onAddressBookStarted(LoginResult loginResult);

    void onPushTokenResult(LoginResult loginResult, int i);

    void onLoginResult(LoginResult loginResult, int i);
}
