package com.oblezo.android.pico.login;

import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

/**
 * Holds the state of the login: the latest login result.
 */
public final class LoginManager {

    private static BCombinedLoginResultWrapper loginResult;

    private LoginManager() {
    }

    public static BCombinedLoginResultWrapper getLoginResult() {
        return loginResult;
    }

    public static void setLoginResult(BCombinedLoginResultWrapper result) {
        loginResult = result;
    }
}
