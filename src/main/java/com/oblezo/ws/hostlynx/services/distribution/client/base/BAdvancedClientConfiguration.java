package com.oblezo.ws.hostlynx.services.distribution.client.base;

/**
 * The advanced part of the client configuration in a login result (acc): the mobile operator of
 * the current network (cnmo) and the SIP configuration (sc).
 */
public class BAdvancedClientConfiguration {

    private BMobileOperator cnmo;
    private BSipConfiguration sc;

    public BMobileOperator getCnmo() {
        return cnmo;
    }

    public BSipConfiguration getSc() {
        return sc;
    }
}
