package com.oblezo.android.pico.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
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
        factory.init((KeyStore) null);
        X509Certificate trustedRoot = ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers()[0];
        manager.checkServerTrusted(new X509Certificate[] {trustedRoot}, "RSA");

        // a self-signed certificate that no platform store holds
        File f = File.createTempFile("issuer", ".p12");
        f.delete();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", f.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "self",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Unknown CA", "-validity", "2")
                .redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(f)) {
            store.load(in, "changeit".toCharArray());
        }
        f.delete();
        X509Certificate selfSigned = (X509Certificate) store.getCertificate("self");
        try {
            manager.checkServerTrusted(new X509Certificate[] {selfSigned}, "RSA");
            fail("an unknown issuer passed");
        } catch (CertificateException expected) {
        }
    }
}
