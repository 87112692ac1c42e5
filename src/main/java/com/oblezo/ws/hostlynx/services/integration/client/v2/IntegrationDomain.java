package com.oblezo.ws.hostlynx.services.integration.client.v2;

import org.json.JSONObject;

/**
 * A country that the service runs in and the domain its customers log in to.
 */
public final class IntegrationDomain {

    private final String countryCode;
    private final String countryName;
    private final String domainName;

    public IntegrationDomain(JSONObject json) {
        countryCode = json.optString("countryCode");
        countryName = json.optString("countryName");
        domainName = json.optString("domainName");
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getDomainName() {
        return domainName;
    }
}
