package com.oblezo.ws.hostlynx.services.distribution.client.base;

import java.util.List;

/**
 * The mobile operator of the network the client is on: whether it allows local VoIP calls (alvc),
 * its comma separated international prefixes (ip) and its APN list (ka).
 */
public class BMobileOperator {

    private boolean alvc;
    private String ip;
    private List<String> ka;

    public boolean isAlvc() {
        return alvc;
    }

    public String getIp() {
        return ip;
    }

    public List<String> getKa() {
        return ka;
    }
}
