package com.oblezo.android.engine.xmpp.presence;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Implementation of {@link X509TrustManager} that checks certificates with the
 * platform's default trust manager.
 */
final class TrustAllManager implements X509TrustManager {

    /**
     * Looked up once per instance at construction. It is null when the platform offers no
     * X509TrustManager, and every check then fails.
     */
    private final X509TrustManager defaultManager = findDefaultManager();

    private static X509TrustManager findDefaultManager() {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager returned is used. Any others are ignored.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // No default trust manager; every certificate gets rejected.
        }
        // Reached on a GeneralSecurityException or when no returned manager is an
        // X509TrustManager.
        return null;
    }

    /**
     * Returns the issuers accepted by the default trust manager.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        if (defaultManager == null) {
            // Returns an empty array rather than null when no default manager exists.
            return new X509Certificate[0];
        }
        return defaultManager.getAcceptedIssuers();
    }

    /**
     * Checks a client certificate chain with the default trust manager.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // Null or empty input throws the unchecked IllegalArgumentException before delegating.
        // Callers that catch only CertificateException will not catch it.
        if (chain == null || chain.length == 0 || authType == null || authType.isEmpty()) {
            throw new IllegalArgumentException("Empty certificate chain or auth type");
        }
        if (defaultManager == null) {
            throw new CertificateException("No default trust manager");
        }
        defaultManager.checkClientTrusted(chain, authType);
    }

    /**
     * Checks a server certificate chain with the default trust manager.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // Same input rule as checkClientTrusted: this is checked before the missing-manager case.
        if (chain == null || chain.length == 0 || authType == null || authType.isEmpty()) {
            throw new IllegalArgumentException("Empty certificate chain or auth type");
        }
        if (defaultManager == null) {
            throw new CertificateException("No default trust manager");
        }
        defaultManager.checkServerTrusted(chain, authType);
    }
}
