package com.oblezo.log.sip;

/**
 * The SIP transports that a configuration names.
 */
public enum SipTransport {
    UDP,
    TCP,
    TLS
}
