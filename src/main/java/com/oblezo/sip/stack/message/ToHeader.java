package com.oblezo.sip.stack.message;

/** The To header. */
public class ToHeader extends AddressHeader {

    public ToHeader() {
        super("To");
    }

    public ToHeader(NameAddress address) {
        super("To", address);
    }

    /** A To with the address of from, without its parameters. */
    public ToHeader(FromHeader from) {
        this((NameAddress) from.getAddress().clone());
    }
}
