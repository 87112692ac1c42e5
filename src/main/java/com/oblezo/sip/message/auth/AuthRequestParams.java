/*
 * Computes the digest response once, in the constructor, and keeps the finished header value as a
 * string. HA1 hashes user, realm and password, and HA2 hashes method and request URI. The response
 * hashes HA1, the nonce and HA2, and adds the count, a client nonce and qop when the challenge
 * offers auth. md5 renders each hash as lowercase hex.
 */
package com.oblezo.sip.message.auth;

import com.oblezo.sip.stack.message.SipRequest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Digest credentials (RFC 2617, MD5) that answer a challenge for one request; toString() gives the
 * value of Authorization or Proxy-Authorization.
 */
public class AuthRequestParams {
    /**
     * One shared generator for every client nonce.
     */
    private static final SecureRandom random = new SecureRandom();
    private final String value;

    public AuthRequestParams(SipRequest request, DigestChallenge challenge, String user, String password) {
        String uri = request.getUri().toString();
        String ha1 = md5(user + ":" + challenge.getRealm() + ":" + password);
        String ha2 = md5(request.getMethod() + ":" + uri);
        String qop = challenge.getQop();
        StringBuilder sb = new StringBuilder("Digest username=\"").append(user)
                .append("\", realm=\"").append(challenge.getRealm())
                .append("\", nonce=\"").append(challenge.getNonce())
                .append("\", uri=\"").append(uri).append('"');
        // qop is a comma list such as "auth,auth-int"; only the auth token counts, and without it
        // the response is built without qop, count or client nonce.
        if (qop != null && offersAuth(qop)) {
            // A fresh client nonce for each header: the hex form of a random long.
            String cnonce = Long.toHexString(random.nextLong());
            // The nonce count is written as eight hex digits and is 1 for every header built here.
            String nc = "00000001";
            sb.append(", response=\"").append(md5(ha1 + ":" + challenge.getNonce() + ":" + nc + ":" + cnonce + ":auth:" + ha2))
                    .append("\", qop=auth, nc=").append(nc).append(", cnonce=\"").append(cnonce).append('"');
        } else {
            sb.append(", response=\"").append(md5(ha1 + ":" + challenge.getNonce() + ":" + ha2)).append('"');
        }
        sb.append(", algorithm=MD5");
        if (challenge.getOpaque() != null) {
            sb.append(", opaque=\"").append(challenge.getOpaque()).append('"');
        }
        value = sb.toString();
    }

    private static boolean offersAuth(String qop) {
        for (String token : qop.split(",")) {
            // Tokens are trimmed, so "auth-int, auth" matches, but "auth-int" alone does not.
            if (token.trim().equals("auth")) {
                return true;
            }
        }
        return false;
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two lowercase hex digits, negative bytes included, so the
                // 16-byte digest always gives 32 characters; for example, byte 0x0a gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected; it is turned into an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
