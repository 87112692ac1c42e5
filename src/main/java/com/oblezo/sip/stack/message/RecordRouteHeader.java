/*
 * Typed Record-Route address header; each comma-separated received entry becomes its own instance.
 */
package com.oblezo.sip.stack.message;

/** The Record-Route header. */
public class RecordRouteHeader extends AddressHeader {

    public RecordRouteHeader() {
        super("Record-Route");
    }

    public RecordRouteHeader(NameAddress address) {
        super("Record-Route", address);
    }
}
