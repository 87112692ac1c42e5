package com.ixlator.android.cmms;

import org.json.JSONObject;

/**
 * The user name and password of the account that a device belongs to; null when there is none.
 */
public final class UserCredentials {

    private final String userName;
    private final String password;

    UserCredentials(JSONObject json) {
        userName = json == null ? null : json.optString("userName", null);
        password = json == null ? null : json.optString("password", null);
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
