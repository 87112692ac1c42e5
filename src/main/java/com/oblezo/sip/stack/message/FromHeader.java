package com.oblezo.sip.stack.message;

/** The From header. */
public class FromHeader extends AddressHeader {

    public FromHeader() {
        super("From");
    }

    public FromHeader(NameAddress address) {
        super("From", address);
    }

    public FromHeader(String displayName, SipUriBuilder uri) {
        this(new NameAddress(displayName, uri));
    }
}
