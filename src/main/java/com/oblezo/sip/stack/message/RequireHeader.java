package com.oblezo.sip.stack.message;

/** The Require header, one value each. */
public class RequireHeader extends TokenHeader {

    public RequireHeader() {
        super("Require", null);
    }

    public RequireHeader(String optionTag) {
        super("Require", optionTag);
    }
}
