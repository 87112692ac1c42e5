/*
 * Sends the same digest value as Authorization under the Proxy-Authorization name; both
 * constructors go through AuthorizationHeader's protected constructor.
 */
package com.oblezo.sip.message;

import com.oblezo.sip.message.auth.AuthRequestParams;

/** The Proxy-Authorization header: digest credentials answering a 407. */
public class ProxyAuthorizationHeader extends AuthorizationHeader {

    public ProxyAuthorizationHeader() {
        super("Proxy-Authorization", null);
    }

    public ProxyAuthorizationHeader(AuthRequestParams credentials) {
        super("Proxy-Authorization", credentials);
    }
}
