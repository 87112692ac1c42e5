package com.oblezo.sip.stack.message;

/** The From header. */
public class FromHeader extends AddressHeader {

    public FromHeader() {
        super("From");
    }

    public FromHeader(NameAddress address) {
        super("From", address);
    }

    /** With a copy of the header parameters, such as those of the dialog's local or remote side. */
    public FromHeader(NameAddress address, java.util.Map<String, String> parameters) {
        this((NameAddress) address.clone());
        if (parameters != null) {
            for (java.util.Map.Entry<String, String> p : parameters.entrySet()) {
                setParameter(p.getKey(), p.getValue());
            }
        }
    }

    public FromHeader(String displayName, SipUriBuilder uri) {
        this(new NameAddress(displayName, uri));
    }
}
