package com.oblezo.android.pico.peerless;

import com.oblezo.android.pico.paltel.LoginResult;

/**
 * Results of the AutoLoginHandler tasks, on the UI thread. The int argument is the CmmsException's
 * error code, -1 when none was caught.
 */
public interface AutoLoginListener {

    void onLanguageResult(LoginResult result);

    void onCredentialsResult(LoginResult result, int errorCode);

    void onLoginResult(LoginResult result, int errorCode);

    void onPushTokenResult(LoginResult result, int errorCode);

    /** A silent login failed; without a listener the login screen opens instead. */
    void onSilentLoginError(LoginResult result, int errorCode);
}
