/*
 * Implements X509TrustManager by delegating every check to the platform's default X509 trust
 * manager. That manager is loaded once in the constructor from the system trust store.
 * TrustAllSocketFactory installs this class in its SSLContext.
 */
package com.ixlator.android.cmpnsclient.data;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {

    TrustAllManager(TrustAllSocketFactory trustAllSocketFactory) {
        this.socketFactory = trustAllSocketFactory;
        this.defaultTrustManager = platformTrustManager();
    }

    final TrustAllSocketFactory socketFactory;

    private final X509TrustManager defaultTrustManager;

    /**
     * Takes the first X509TrustManager the default-algorithm factory offers. If none exists or the
     * factory cannot be created, construction fails with IllegalStateException rather than leaving
     * a null delegate.
     */
    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's system CA store.
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No default trust manager available", e);
        }
        throw new IllegalStateException("No default X509 trust manager available");
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Throws CertificateException exactly when the platform manager rejects the server chain,
        // which aborts the TLS handshake.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
