package com.oblezo.ws.hostlynx.services.distribution;

/**
 * Enumerations of the HostLynx distribution service.
 */
public final class DistributionEnums {

    private DistributionEnums() {
    }

    /** Which connections the service lets the client use. */
    public enum ConnectionPolicy {
        WIFI_ONLY, USER_CONTROLLED
    }
}
