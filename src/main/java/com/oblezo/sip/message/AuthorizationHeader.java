/*
 * Builds the Authorization header whose value is the text of the digest credentials; the protected
 * constructor lets Proxy-Authorization reuse it under its own name.
 */
package com.oblezo.sip.message;

import com.oblezo.sip.message.auth.AuthRequestParams;
import com.oblezo.sip.stack.message.SipHeader;

/** The Authorization header: digest credentials answering a 401. */
public class AuthorizationHeader extends SipHeader {

    public AuthorizationHeader() {
        super("Authorization", null);
    }

    public AuthorizationHeader(AuthRequestParams credentials) {
        super("Authorization", credentials.toString());
    }

    protected AuthorizationHeader(String name, AuthRequestParams credentials) {
        // Null credentials leave the value null, which the empty Proxy-Authorization constructor
        // relies on.
        super(name, credentials == null ? null : credentials.toString());
    }
}
