package com.oblezo.sip.message;

/** The Proxy-Authenticate header of a 407: a digest challenge. */
public class ProxyAuthenticateHeader extends WwwAuthenticateHeader {

    public ProxyAuthenticateHeader() {
        super("Proxy-Authenticate");
    }
}
