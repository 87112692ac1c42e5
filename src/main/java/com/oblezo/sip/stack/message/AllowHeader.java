package com.oblezo.sip.stack.message;

/** The Allow header, one value each. */
public class AllowHeader extends TokenHeader {

    public AllowHeader() {
        super("Allow", null);
    }

    public AllowHeader(String method) {
        super("Allow", method);
    }
}
