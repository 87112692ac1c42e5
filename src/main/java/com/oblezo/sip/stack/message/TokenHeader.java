package com.oblezo.sip.stack.message;

/**
 * Header whose value is one token with header parameters: the option tags and methods of Allow,
 * Supported and Require (one per header), the delta seconds of Expires, Min-SE, Session-Expires
 * and Retry-After, the event of Event, the state of Subscription-State.
 */
public class TokenHeader extends SipHeader {
    String token;

    protected TokenHeader(String name, String token) {
        super(name);
        this.token = token;
    }

    @Override
    protected void parseValue(String value) {
        int semi = indexOfUnquoted(value, ';', 0);
        token = (semi < 0 ? value : value.substring(0, semi)).trim();
        parseParameters(value, semi < 0 ? value.length() : semi);
    }

    @Override
    protected String formatValue() {
        return token + formatParameters();
    }

    public final String getToken() {
        return token;
    }

    /** The leading number of the value, such as 3600 of "3600;refresher=uac" or "120 (busy)". */
    public final long getDeltaSeconds() {
        return Long.parseLong(token.split("[\\s(]")[0]);
    }

    /** True when one of headers carries token (case-insensitive); headers may be null. */
    public static boolean contains(TokenHeader[] headers, String token) {
        if (headers != null) {
            for (TokenHeader h : headers) {
                if (h.token.equalsIgnoreCase(token)) {
                    return true;
                }
            }
        }
        return false;
    }
}
