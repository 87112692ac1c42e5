package com.oblezo.sip.stack.message;

/** The Expires header; getDeltaSeconds() reads its number. */
public class ExpiresHeader extends TokenHeader {

    public ExpiresHeader() {
        super("Expires", null);
    }

    public ExpiresHeader(long value) {
        super("Expires", Long.toString(value));
    }
}
