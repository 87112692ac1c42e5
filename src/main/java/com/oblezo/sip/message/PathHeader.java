package com.oblezo.sip.message;

import com.oblezo.sip.stack.message.AddressHeader;
import com.oblezo.sip.stack.message.NameAddress;

/** The Path header (RFC 3327) of a REGISTER and its response. */
public class PathHeader extends AddressHeader {

    public PathHeader() {
        super("Path");
    }

    public PathHeader(NameAddress address) {
        super("Path", address);
    }
}
