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

    /** How a feature such as SMS reaches the service. */
    public enum FeatureTransportTypes {
        SIP, WEBSERVICES
    }

    /** How a call sends DTMF: SIP INFO requests, or RTP in band or out of band (RFC 4733). */
    public enum DtmfSendMode {
        SIP_INFO, RTP_INBAND, RTP_OUTOFBAND
    }

    /** The content pages that the service hands the client (their HTML comes with the login). */
    public enum ContentPageType {
        HELP, ABOUT
    }
}
