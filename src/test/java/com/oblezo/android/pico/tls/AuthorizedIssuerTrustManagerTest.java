/*
 * Checks that AuthorizedIssuerTrustManager accepts a chain made only of a root that the platform's
 * default trust manager lists as an accepted issuer. It must throw CertificateException for a
 * self-signed certificate taken from a generated PKCS12 store.
 */
package com.oblezo.android.pico.tls;

import static org.junit.Assert.fail;

import com.oblezo.tls.TransportTest;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

public class AuthorizedIssuerTrustManagerTest {

    @Test
    public void acceptsChainsThePlatformTrustsAndRefusesOthers() throws Exception {
        AuthorizedIssuerTrustManager manager = new AuthorizedIssuerTrustManager();

        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store, so the first
        // accepted issuer below is a root that store holds.
        factory.init((KeyStore) null);
        X509Certificate trustedRoot = ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers()[0];
        manager.checkServerTrusted(new X509Certificate[] {trustedRoot}, "RSA");

        // a self-signed certificate that no platform store holds
        KeyStore store = KeyStore.getInstance("PKCS12");
        // The generated store opens with the password changeit and holds its certificate under the
        // alias sip.
        store.load(new ByteArrayInputStream(TransportTest.makeKeyStore()), "changeit".toCharArray());
        X509Certificate selfSigned = (X509Certificate) store.getCertificate("sip");
        try {
            manager.checkServerTrusted(new X509Certificate[] {selfSigned}, "RSA");
            // Reached only when the check returns normally; the empty catch below is the passing
            // path.
            fail("an unknown issuer passed");
        } catch (CertificateException expected) {
        }
    }
}
