package com.oblezo.ws.hostlynx.services.distribution.client.base;

/**
 * One VoIP policy rule of the advanced client configuration (vpr): the network it matches by MCC
 * and MNC ("*" for any), and whether VoIP is allowed on Wi-Fi and on mobile data there (1 or 0).
 */
public class BClientVoipPolicyRule {

    private String mcc;
    private String mnc;
    private int wifi;
    private int mobileData;

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public int getWifi() {
        return wifi;
    }

    public int getMobileData() {
        return mobileData;
    }
}
