/*
 * Helpers for the push connection. They encrypt the auth token with AesEncryption, and they
 * upgrade an already connected plain socket to a client-mode TLS socket. The PKCS12 key store used
 * for TLS supplies both the client key and the trusted certificates. Each helper logs a failure
 * and returns null rather than throwing.
 */
package com.ixlator.android.cmpnsclient.service;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import com.ixlator.android.cmpnsclient.util.AesEncryption;
import com.ixlator.android.cmpnsclient.util.Logger2;

public final class TlsHandler
{
  /**
   * Returns null when encryption throws.
   */
  protected static String toSecureString(String plainText)
  {
    String encryptedString = null;
    try {
      encryptedString = AesEncryption.encrypt(plainText);
    } catch (Exception e) {
      Logger2.error("TLSHndler", "Oops ", e);
    }
    
    return encryptedString;
  }
  
  protected static SSLSocket wrapWithTls(Socket plainSocket, InputStream keyStore, String certPassword)
  {
    SSLSocket socket = null;
    try {
      SSLSocketFactory factory = createSslFactory(keyStore, certPassword);
      Logger2.debug("TLSHndler", "Create key");
      // The remote host name; InetSocketAddress.getHostName may perform a reverse lookup when the
      // socket was opened by address.
      String serverAddr = ((InetSocketAddress)plainSocket.getRemoteSocketAddress()).getHostName();
      // The final true means closing the TLS socket also closes the plain socket beneath it.
      socket = (SSLSocket)factory.createSocket(plainSocket, serverAddr, plainSocket.getPort(), true);
      socket.setUseClientMode(true);
      socket.setEnabledProtocols(socket.getEnabledProtocols());
      socket.setEnabledCipherSuites(socket.getEnabledCipherSuites());
      Logger2.debug("TLSHndler", "before handshake");
      // The handshake runs here so that certificate and protocol failures appear now, as a null
      // result, rather than on the first write.
      socket.startHandshake();
      Logger2.debug("TLSHndler", "after handshake");
    } catch (Throwable e) {
      Logger2.error("TLSHndler", "Oops ", e);
      socket = null;
    }
    return socket;
  }
  
  private static SSLSocketFactory createSslFactory(InputStream keyStore, String certPassword) {
    SSLSocketFactory ret = null;
    try {
      char[] cs = certPassword.toCharArray();
      
      // The same stream and password open the store for both key and trust managers; a null
      // password throws and yields a null factory.
      KeyStore kstore = KeyStore.getInstance("PKCS12");
      kstore.load(keyStore, cs);
      
      String algorithm = KeyManagerFactory.getDefaultAlgorithm();
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
      kmf.init(kstore, cs);

      TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
      // Trust anchors come from the same PKCS12 store as the client key.
      tmf.init(kstore);
      
      SSLContext sslc = SSLContext.getInstance("TLS");
      // A null SecureRandom makes SSLContext use its default source.
      sslc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
      
      ret = sslc.getSocketFactory();
    } catch (Throwable e) {
      Logger2.error("TLSHndler", "Oops ", e);
    }
    return ret;
  }
}
