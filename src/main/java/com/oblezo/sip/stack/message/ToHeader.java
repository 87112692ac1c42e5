package com.oblezo.sip.stack.message;

/** The To header. */
public class ToHeader extends AddressHeader {

    public ToHeader() {
        super("To");
    }

    public ToHeader(NameAddress address) {
        super("To", address);
    }

    /** With a copy of the header parameters, such as those of the dialog's local or remote side. */
    public ToHeader(NameAddress address, java.util.Map<String, String> parameters) {
        this((NameAddress) address.clone());
        if (parameters != null) {
            for (java.util.Map.Entry<String, String> p : parameters.entrySet()) {
                setParameter(p.getKey(), p.getValue());
            }
        }
    }

    /** A To with the address of from, without its parameters. */
    public ToHeader(FromHeader from) {
        this((NameAddress) from.getAddress().clone());
    }
}
