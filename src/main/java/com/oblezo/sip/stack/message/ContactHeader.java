package com.oblezo.sip.stack.message;

/**
 * The Contact header; its parameters carry expires, +sip.instance, reg-id and gr.
 */
public class ContactHeader extends AddressHeader {

    public ContactHeader() {
        super("Contact");
    }

    public ContactHeader(NameAddress address) {
        super("Contact", address);
    }

    /** The expires parameter in seconds, or -1 without one. */
    public final int getExpires() {
        String e = getParameter("expires");
        return e == null ? -1 : Integer.parseInt(e);
    }

    /** Contact: * (an unregister of all bindings) keeps no address. */
    @Override
    protected void parseValue(String value) {
        if (!value.equals("*")) {
            super.parseValue(value);
        }
    }
}
