/*
 * Forwards client checks, server checks and the accepted-issuer list to the X509 trust manager
 * that the platform builds for its default trust store. As a result, the TLS context of
 * TlsSocketFactory validates certificate chains the same way the system does.
 */
package com.ixlator.android.cmms;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificates with the platform's default trust manager.
 */
final class PlatformTrustManager implements X509TrustManager {
	private final X509TrustManager platformManager;

	PlatformTrustManager(TlsSocketFactory tlsSocketFactory) throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Initializing with a null key store makes the factory use the system's default trusted
		// certificates.
		factory.init((KeyStore) null);
		// Takes the first manager and casts it to X509TrustManager; a manager of another type
		// would throw ClassCastException.
		platformManager = (X509TrustManager) factory.getTrustManagers()[0];
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformManager.checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformManager.checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return platformManager.getAcceptedIssuers();
	}
}
