// Stand-in for the Facebook SDK's LoginManager (com.facebook.login.q in the code): signing out
// clears the current token, which tells the AccessTokenTrackers.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
