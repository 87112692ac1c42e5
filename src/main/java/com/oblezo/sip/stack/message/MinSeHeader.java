package com.oblezo.sip.stack.message;

/** The Min-SE header; getDeltaSeconds() reads its number. */
public class MinSeHeader extends TokenHeader {

    public MinSeHeader() {
        super("Min-SE", null);
    }

    public MinSeHeader(long value) {
        super("Min-SE", Long.toString(value));
    }
}
