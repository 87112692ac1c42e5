package com.oblezo.ws.hostlynx.services.distribution.client.base;

/**
 * The SIP configuration of a login result (acc.sc): the registration's expiry in seconds (re), 0
 * for the client's own.
 */
public class BSipConfiguration {

    private long re;

    public long getRe() {
        return re;
    }
}
