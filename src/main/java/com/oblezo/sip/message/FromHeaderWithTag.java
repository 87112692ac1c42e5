package com.oblezo.sip.message;

import com.oblezo.sip.stack.message.FromHeader;
import com.oblezo.sip.stack.message.NameAddress;

/** A From header built from another one, to which the caller adds its tag. */
public class FromHeaderWithTag extends FromHeader {

    public FromHeaderWithTag(FromHeader from) {
        super((NameAddress) from.getAddress().clone());
    }
}
