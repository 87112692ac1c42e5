/*
 * Typed Route address header; SipMessage.setRoutes replaces every Route of a message with these.
 */
package com.oblezo.sip.stack.message;

/** The Route header. */
public class RouteHeader extends AddressHeader {

    public RouteHeader() {
        super("Route");
    }

    public RouteHeader(NameAddress address) {
        super("Route", address);
    }
}
