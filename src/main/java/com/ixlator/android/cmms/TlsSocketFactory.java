/*
 * Gives Apache HTTP TLS sockets made by its own SSLContext, whose only trust manager is
 * PlatformTrustManager, instead of using the trust store passed to the superclass. Both
 * socket-creating overrides use that context, and the layered one also checks the host name with
 * whatever verifier the caller has set.
 */
package com.ixlator.android.cmms;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An HTTP socket factory that creates its sockets from its own TLS context.
 */
public final class TlsSocketFactory extends SSLSocketFactory {
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	public TlsSocketFactory(KeyStore trustStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		super(trustStore);

		TrustManager tm = new PlatformTrustManager(this);

		// No key managers are supplied, and the null random source lets the context use its
		// default.
		sslContext.init(null, new TrustManager[] { tm }, null);
	}

	@Override
	public final Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// verify throws on a host-name mismatch, so a socket is returned only after the check
		// passes.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

}
