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

    /** How a call sends DTMF: SIP INFO requests, or RTP in band or out of band (RFC 4733). */
    public enum DtmfSendMode {
        SIP_INFO, RTP_INBAND, RTP_OUTOFBAND
    }

    /** How a feature such as SMS reaches the service. */
    public enum FeatureTransportTypes {
        SIP, WEBSERVICES
    }

    /** The kinds of the content pages that a login result carries. */
    public enum ContentPageType {
        HELP, ABOUT
    }
}
