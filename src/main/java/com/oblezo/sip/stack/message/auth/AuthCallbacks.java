package com.oblezo.sip.stack.message.auth;

import com.oblezo.sip.message.auth.AuthCredentials;

/** Gives the credentials that answer a digest challenge of a realm; null for an unknown realm. */
public interface AuthCallbacks {

    AuthCredentials findRealm(String realm);
}
