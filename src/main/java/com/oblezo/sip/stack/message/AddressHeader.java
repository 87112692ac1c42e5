package com.oblezo.sip.stack.message;

/**
 * Header whose value is a name-addr with header parameters: From, To, Contact, Route,
 * Record-Route, Path.
 */
public class AddressHeader extends SipHeader {
    NameAddress address;
    /** the address as read, to see whether a caller changed it since */
    private String parsedAddress;

    protected AddressHeader(String name) {
        super(name);
    }

    protected AddressHeader(String name, NameAddress address) {
        super(name);
        this.address = address;
    }

    public final NameAddress getAddress() {
        return address;
    }

    public final void setAddress(NameAddress address) {
        this.address = address;
        changed();
    }

    @Override
    protected void parseValue(String value) {
        int[] end = new int[1];
        address = NameAddress.parse(value, end);
        parseParameters(value, end[0]);
        parsedAddress = address.toString();
    }

    @Override
    public String getValue() {
        if (raw != null && address != null && !address.toString().equals(parsedAddress)) {
            changed();
        }
        return super.getValue();
    }

    @Override
    protected String formatValue() {
        return address + formatParameters();
    }

    @Override
    public Object clone() {
        AddressHeader h = (AddressHeader) super.clone();
        if (address != null) {
            h.address = (NameAddress) address.clone();
        }
        return h;
    }
}
