package com.oblezo.sip.core.transport;

import com.oblezo.tls.TlsTransport;

import javax.net.ssl.TrustManager;

/**
 * The TLS transport's settings that the phone engine chooses.
 */
public final class TlsConfig {

    private TlsConfig() {
    }

    /** The trust manager that checks the servers' certificates, in place of the trust stores. */
    public static void setTrustManager(TrustManager trustManager) {
        TlsTransport.setTrustManager(trustManager);
    }
}
