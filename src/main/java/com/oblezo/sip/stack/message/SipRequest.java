/*
 * Holds the method and Request-URI of a SIP request and writes them as the start line, joined by
 * spaces with SIP/2.0; other headers such as User-Agent go through the inherited setHeader.
 */
package com.oblezo.sip.stack.message;

/** A SIP request: method and Request-URI. */
public class SipRequest extends SipMessage {
    private String method;
    private SipUriBuilder uri;

    /**
     * Leaves method and uri null until the setters fill them.
     */
    public SipRequest() {
    }

    public SipRequest(String method, SipUriBuilder uri) {
        this.method = method;
        this.uri = uri;
    }

    public final String getMethod() { return method; }
    public final void setMethod(String method) { this.method = method; }
    public final SipUriBuilder getUri() { return uri; }
    public final void setUri(SipUriBuilder uri) { this.uri = uri; }

    public final void setUserAgent(String userAgent) {
        setHeader(new SipHeader("User-Agent", userAgent));
    }

    @Override
    protected String firstLine() {
        // The URI is written through SipUriBuilder.toString, so its port and parameters appear in
        // the start line, e.g. INVITE sip:bob@host:5060;transport=udp SIP/2.0.
        return method + " " + uri + " SIP/2.0";
    }

    @Override
    public final boolean isRequest() {
        return true;
    }
}
