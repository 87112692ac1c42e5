package com.oblezo.sip.stack.message;

/** The Retry-After header; getDeltaSeconds() reads its number. */
public class RetryAfterHeader extends TokenHeader {

    public RetryAfterHeader() {
        super("Retry-After", null);
    }

    public RetryAfterHeader(long value) {
        super("Retry-After", Long.toString(value));
    }
}
