package com.oblezo.sip.stack.message;

import com.oblezo.sip.message.PathHeader;

import java.util.List;

/**
 * A SIP response: status code and reason phrase. The stack hands it to the transaction callbacks
 * and on to the call's end.
 */
public class CallEndReason extends SipMessage {
    private int statusCode;
    private String reasonText;

    public CallEndReason(int statusCode, String reasonText) {
        this.statusCode = statusCode;
        this.reasonText = reasonText;
    }

    /** A response to request, with its Via, From, To, Call-ID and CSeq headers. */
    public CallEndReason(SipRequest request, int statusCode, String reasonText) {
        this(statusCode, reasonText);
        for (SipHeader h : request.headers) {
            if (h.is("Via") || h.is("From") || h.is("To") || h.is("Call-ID") || h.is("CSeq")) {
                headers.add((SipHeader) h.clone());
            }
        }
    }

    public final int getStatusCode() { return statusCode; }
    public final String getReasonText() { return reasonText; }

    public final boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    /** A 4xx response. */
    public final boolean isRequestFailed() {
        return statusCode >= 400 && statusCode < 500;
    }

    public final boolean hasExpires() {
        return hasHeader("Expires");
    }

    public final ExpiresHeader getMinExpires() {
        return (ExpiresHeader) getHeader("Min-Expires");
    }

    public final PathHeader[] getPath() {
        List<SipHeader> paths = getHeaders("Path");
        return paths.toArray(new PathHeader[paths.size()]);
    }

    public final boolean hasPath() {
        return hasHeader("Path");
    }

    public final boolean isProvisional() {
        return statusCode < 200;
    }

    @Override
    protected String firstLine() {
        return "SIP/2.0 " + statusCode + " " + reasonText;
    }

    @Override
    public final boolean isRequest() {
        return false;
    }
}
