/*
 * Holds one account's realm, user and password, set once by the constructor; the getters are
 * final.
 */
package com.oblezo.sip.message.auth;

/** User name and password of an account for one realm. */
public class AuthCredentials {
    private final String realm;
    private final String user;
    private final String password;

    public AuthCredentials(String realm, String user, String password) {
        this.realm = realm;
        this.user = user;
        this.password = password;
    }

    public final String getRealm() { return realm; }
    public final String getUser() { return user; }
    public final String getPassword() { return password; }
}
