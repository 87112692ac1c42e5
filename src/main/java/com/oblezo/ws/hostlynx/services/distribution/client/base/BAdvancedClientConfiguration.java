package com.oblezo.ws.hostlynx.services.distribution.client.base;

import java.util.List;

/**
 * The advanced part of the client configuration in a login result (acc): the mobile operator of
 * the current network (cnmo), the service provider's name (spn), the VoIP policy rules (vpr) and
 * the SIP configuration (sc; without one, the client's own).
 */
public class BAdvancedClientConfiguration {

    private BMobileOperator cnmo;
    private String spn;
    private List<BClientVoipPolicyRule> vpr;
    private BSipConfiguration sc = new BSipConfiguration();

    public BMobileOperator getCnmo() {
        return cnmo;
    }

    public String getSpn() {
        return spn;
    }

    public List getVpr() {
        return vpr;
    }

    public BSipConfiguration getSc() {
        return sc;
    }
}
