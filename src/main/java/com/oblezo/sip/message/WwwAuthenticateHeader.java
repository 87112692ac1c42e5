/*
 * Parses the header value into a DigestChallenge and writes the value back from it.
 * ProxyAuthenticateHeader reuses this class through the protected constructor with its own name.
 */
package com.oblezo.sip.message;

import com.oblezo.sip.message.auth.DigestChallenge;
import com.oblezo.sip.stack.message.SipHeader;

/** The WWW-Authenticate header of a 401: a digest challenge. */
public class WwwAuthenticateHeader extends SipHeader {
    /**
     * Set only by parseValue; formatValue and getChallenge read this object.
     */
    private DigestChallenge challenge;

    public WwwAuthenticateHeader() {
        super("WWW-Authenticate", null);
    }

    protected WwwAuthenticateHeader(String name) {
        super(name, null);
    }

    @Override
    protected void parseValue(String value) {
        challenge = new DigestChallenge(value);
    }

    @Override
    protected String formatValue() {
        return challenge.toString();
    }

    public final DigestChallenge getChallenge() {
        return challenge;
    }
}
