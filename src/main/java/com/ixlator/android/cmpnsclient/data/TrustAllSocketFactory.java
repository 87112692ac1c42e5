/*
 * An Apache SSLSocketFactory whose overridden createSocket methods draw sockets from its own TLS
 * SSLContext. That context is set up with a TrustAllManager rather than with the truststore passed
 * to the superclass constructor.
 */
package com.ixlator.android.cmpnsclient.data;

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

public final class TrustAllSocketFactory extends SSLSocketFactory {

    public TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        sslContext = SSLContext.getInstance("TLS");
        // Null key managers and a null random source make the SSLContext fall back to its
        // defaults.
        sslContext.init(null, new TrustManager[] { new TrustAllManager(this) }, null);
    }

    @Override
    public final Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public final Socket createSocket(
            final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
        Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // The layered socket is checked against the host name with the superclass's hostname
        // verifier, which throws on a mismatch before the socket is returned.
        getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        return sslSocket;
    }

    private SSLContext sslContext;

}
