package com.oblezo.ws.hostlynx.services.distribution.client.base;

/**
 * The advanced part of the client configuration in a login result (acc): the mobile operator of
 * the current network (cnmo).
 */
public class BAdvancedClientConfiguration {

    private BMobileOperator cnmo;

    public BMobileOperator getCnmo() {
        return cnmo;
    }
}
