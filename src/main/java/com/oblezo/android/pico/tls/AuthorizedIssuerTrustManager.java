/*
 * Validates TLS server certificate chains by adding an issuer-name check on top of the platform's
 * default trust manager. The default manager is built fresh from the system key store on each
 * check. When authorized issuer names are configured, a chain must pass the default validation and
 * also contain a certificate whose issuer starts with one of those names.
 */
package com.oblezo.android.pico.tls;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class AuthorizedIssuerTrustManager
    implements X509TrustManager
{

    /**
     * Issuer name prefixes, matched without regard to case. When this is null or empty, only the
     * default chain validation applies.
     */
    private List authorizedIssuers;

    public AuthorizedIssuerTrustManager()
    {
        authorizedIssuers = null;
    }

    public final void checkClientTrusted(X509Certificate ax509certificate[], String s)
    {
    }

    public final void checkServerTrusted(X509Certificate ax509certificate[], String s)
        throws CertificateException
    {
        if(authorizedIssuers == null || authorizedIssuers.isEmpty())
        {
            // no issuers configured: fall back to the platform's chain validation
            if(ax509certificate != null && ax509certificate.length != 0 && s != null && s.length() != 0)
                getDefaultTrustManager().checkServerTrusted(ax509certificate, s);
            return;
        }
        // Once issuers are configured, null or empty input is rejected outright.
        if(ax509certificate == null || ax509certificate.length == 0 || s == null || s.length() == 0)
            throw new CertificateException("null or zero-length parameter");
        // the chain must pass the platform's validation before its issuers are considered
        getDefaultTrustManager().checkServerTrusted(ax509certificate, s);
        // accept as soon as any certificate's issuer starts with an authorized name
        for(int i = 0; i < ax509certificate.length; i++)
        {
            // The issuer DN is lowercased and every "cn=" is removed. For example, "CN=Sample Root
            // CA,O=Sample" becomes "sample root ca,o=sample", which the authorized name "Sample
            // Root" matches as a prefix.
            String s1 = ax509certificate[i].getIssuerX500Principal().getName().toLowerCase().replace("cn=", "");
            Iterator iterator = authorizedIssuers.iterator();
            while(iterator.hasNext())
            {
                String s2 = (String)iterator.next();
                if(s1.toLowerCase().startsWith(s2.toLowerCase()))
                    return;
            }
        }

        throw new CertificateException("tls certificate didn't pass authorization");
    }

    private static X509TrustManager getDefaultTrustManager()
        throws CertificateException
    {
        try
        {
            // Uses the platform's default algorithm and, through the null KeyStore, the system's
            // default trusted certificates. The first X509TrustManager it yields is returned, and
            // setup errors surface as CertificateException.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore)null);
            TrustManager managers[] = factory.getTrustManagers();
            for(int i = 0; i < managers.length; i++)
            {
                if(managers[i] instanceof X509TrustManager)
                    return (X509TrustManager)managers[i];
            }
        }
        catch(GeneralSecurityException e)
        {
            throw new CertificateException(e);
        }
        throw new CertificateException("no default trust manager");
    }

    public final X509Certificate[] getAcceptedIssuers()
    {
        return null;
    }
}
