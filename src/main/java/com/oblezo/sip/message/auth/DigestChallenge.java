/*
 * Splits a challenge into its scheme, which is the text before the first space, and a map from
 * lower-cased parameter names to values with their quotes removed. The getters read that map, and
 * toString writes it back in the order it was read. For example, Digest realm="a", qop="auth"
 * gives scheme Digest, realm a and qop auth.
 */
package com.oblezo.sip.message.auth;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A digest challenge of WWW-Authenticate or Proxy-Authenticate (RFC 2617): realm, nonce, opaque,
 * algorithm, qop.
 */
public class DigestChallenge {
    /**
     * Group 3 is a quoted value without its quotes; group 2 is an unquoted token that ends at a
     * comma or space.
     */
    private static final Pattern PARAM = Pattern.compile("([\\w-]+)\\s*=\\s*(\"([^\"]*)\"|[^,\\s]+)");
    private final String scheme;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /** Reads "Digest realm="r", nonce="n", ..." */
    public DigestChallenge(String value) {
        String v = value.trim();
        int space = v.indexOf(' ');
        scheme = space < 0 ? v : v.substring(0, space);
        // Without a space, the whole value is the scheme and no parameters are read.
        Matcher m = PARAM.matcher(space < 0 ? "" : v.substring(space));
        while (m.find()) {
            // A repeated name keeps its last value; keys are lower-cased, so the getters match any
            // case.
            params.put(m.group(1).toLowerCase(), m.group(3) != null ? m.group(3) : m.group(2));
        }
    }

    public final String getRealm() { return params.get("realm"); }
    public final String getNonce() { return params.get("nonce"); }
    public final String getOpaque() { return params.get("opaque"); }
    public final String getQop() { return params.get("qop"); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(scheme);
        String sep = " ";
        for (Map.Entry<String, String> e : params.entrySet()) {
            // algorithm and stale are written unquoted and every other parameter in quotes,
            // whatever form it was read in.
            boolean bare = e.getKey().equals("algorithm") || e.getKey().equals("stale");
            sb.append(sep).append(e.getKey()).append('=').append(bare ? e.getValue() : "\"" + e.getValue() + "\"");
            sep = ", ";
        }
        return sb.toString();
    }
}
