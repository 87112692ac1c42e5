// Stand-in for the Facebook SDK's AccessToken: the signed-in user's token. The stand-in signs no
// one in, so the current token stays null until LoginManager is given one.
package com.facebook;

public final class AccessToken {

    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Sets the current token and tells the trackers. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        AccessTokenTracker.changed(old, token);
    }
}
