package com.oblezo.sip.stack.message;

/** The Max-Forwards header; getDeltaSeconds() reads its number. */
public class MaxForwardsHeader extends TokenHeader {

    public MaxForwardsHeader() {
        super("Max-Forwards", null);
    }

    public MaxForwardsHeader(long value) {
        super("Max-Forwards", Long.toString(value));
    }
}
