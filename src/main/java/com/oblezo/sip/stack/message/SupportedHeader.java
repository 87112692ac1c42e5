package com.oblezo.sip.stack.message;

/** The Supported header, one value each. */
public class SupportedHeader extends TokenHeader {

    public SupportedHeader() {
        super("Supported", null);
    }

    public SupportedHeader(String optionTag) {
        super("Supported", optionTag);
    }
}
