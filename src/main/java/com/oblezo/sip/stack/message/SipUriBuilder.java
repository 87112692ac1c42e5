/*
 * Parses a sip or sips URI string into scheme, user, host, port, an ordered parameter map and the
 * raw header part, and rebuilds the text in toString. The parsing constructor peels the string
 * from both ends in a fixed order and hands the host:port rest to splitHostPort, which ViaHeader
 * also uses. equals and hashCode both work on the rebuilt text, ignoring case.
 */
package com.oblezo.sip.stack.message;

import java.util.LinkedHashMap;

/**
 * A sip: or sips: URI (RFC 3261 19.1): scheme, user, host, port, parameters and headers, read from
 * text and written back.
 */
public class SipUriBuilder implements Cloneable {
    /**
     * Default for URIs made with the no-argument constructor; parsing overwrites it in lower case.
     */
    private String scheme = "sip";
    private String user;
    private String host;
    private int port = -1;
    /**
     * Insertion order is kept so toString writes parameters in the order they were read or set.
     */
    private LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
    /** the part after '?', kept as written */
    private String headers;

    public SipUriBuilder() {
    }

    /** Reads scheme:user@host:port;params?headers; angle brackets around it are dropped. */
    public SipUriBuilder(String uri) {
        String s = uri.trim();
        if (s.startsWith("<") && s.endsWith(">")) {
            s = s.substring(1, s.length() - 1);
        }
        // The first colon ends the scheme, so sips:alice@h:5061 gives scheme sips and leaves
        // alice@h:5061.
        int colon = s.indexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("no scheme in uri: " + uri);
        }
        scheme = s.substring(0, colon).toLowerCase();
        s = s.substring(colon + 1);
        // Headers are cut off first, so an '@' or ';' inside them is not read as user or
        // parameters.
        int q = s.indexOf('?');
        if (q >= 0) {
            headers = s.substring(q + 1);
            s = s.substring(0, q);
        }
        // The last '@' is used, so a user part that itself holds '@' stays whole.
        int at = s.lastIndexOf('@');
        if (at >= 0) {
            user = s.substring(0, at);
            s = s.substring(at + 1);
        }
        // Parameters start at the first ';' once the user is gone; only the host:port part before
        // it is kept.
        int semi = s.indexOf(';');
        if (semi >= 0) {
            parameters = SipHeader.parseParameterList(s, semi);
            s = s.substring(0, semi);
        }
        int[] portOut = new int[1];
        host = splitHostPort(s, portOut);
        port = portOut[0];
    }

    /** Host of host[:port] (an IPv6 reference keeps its brackets); the port, or -1, goes to port[0]. */
    static String splitHostPort(String s, int[] port) {
        // For an IPv6 reference the colon search starts after ']', so [2001:db8::1]:5070 gives
        // host [2001:db8::1] and port 5070.
        int end = s.startsWith("[") ? s.indexOf(']') + 1 : 0;
        int colon = s.indexOf(':', end);
        // A port that is not a number makes parseInt throw NumberFormatException.
        port[0] = colon < 0 ? -1 : Integer.parseInt(s.substring(colon + 1).trim());
        return colon < 0 ? s.trim() : s.substring(0, colon).trim();
    }

    public boolean hasScheme() { return scheme != null; }
    public boolean hasUser() { return user != null; }
    public String getScheme() { return scheme; }
    public void setScheme(String scheme) { this.scheme = scheme; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public boolean hasPort() { return port >= 0; }
    /** -1 when the URI has no port */
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }

    public boolean hasTransportParam() { return parameters.containsKey("transport"); }
    public String getTransportParam() { return parameters.get("transport"); }
    public void setTransportParam(String transport) { parameters.put("transport", transport); }
    public boolean hasMaddr() { return parameters.containsKey("maddr"); }
    public String getMaddr() { return parameters.get("maddr"); }

    public boolean hasParameter(String name) { return parameters.containsKey(name.toLowerCase()); }
    public String getParameter(String name) { return parameters.get(name.toLowerCase()); }
    /** A null value gives a parameter without value, such as lr. */
    public void setParameter(String name, String value) { parameters.put(name.toLowerCase(), value); }

    @Override
    public Object clone() {
        try {
            SipUriBuilder u = (SipUriBuilder) super.clone();
            // The parameter map is copied so setParameter on the clone leaves the original
            // unchanged.
            u.parameters = new LinkedHashMap<String, String>(parameters);
            return u;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    @Override
    public boolean equals(Object o) {
        // The whole text is compared, so parameter order matters: ;a=1;b=2 and ;b=2;a=1 are not
        // equal.
        return o instanceof SipUriBuilder && toString().equalsIgnoreCase(o.toString());
    }

    @Override
    public int hashCode() {
        // Lower-casing before hashing keeps equal URIs, which differ only in case, on the same
        // hash.
        return toString().toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(scheme).append(':');
        if (user != null) {
            sb.append(user).append('@');
        }
        sb.append(host);
        if (port >= 0) {
            sb.append(':').append(port);
        }
        sb.append(SipHeader.formatParameterList(parameters));
        if (headers != null) {
            sb.append('?').append(headers);
        }
        return sb.toString();
    }
}
