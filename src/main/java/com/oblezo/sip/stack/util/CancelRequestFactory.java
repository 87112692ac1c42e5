package com.oblezo.sip.stack.util;

import com.oblezo.sip.stack.message.CSeqHeader;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.MaxForwardsHeader;
import com.oblezo.sip.stack.message.SipHeader;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.sip.stack.TransportException;

/** Builds the CANCEL of a request (RFC 3261 9.1) and the 400 answer to a bad request. */
public final class CancelRequestFactory {

    private CancelRequestFactory() {
    }

    /**
     * CANCEL with the Request-URI, Call-ID, From, To, Route and top Via (so the branch) of
     * request, and its CSeq number.
     */
    public static SipRequest createCancel(SipRequest request, boolean streamTransport) throws TransportException {
        SipRequest cancel = new SipRequest("CANCEL", request.getUri());
        cancel.addHeader((SipHeader) request.getTopVia().clone());
        for (String name : new String[] {"From", "To", "Call-ID", "Route"}) {
            for (SipHeader h : request.getHeaders(name)) {
                cancel.addHeader((SipHeader) h.clone());
            }
        }
        cancel.addHeader(new CSeqHeader(request.getCSeq().getSequenceNumber(), "CANCEL"));
        cancel.addHeader(new MaxForwardsHeader(70));
        return cancel;
    }

    public static CallEndReason createBadRequestResponse(SipRequest request) {
        return new CallEndReason(request, 400, "Bad Request");
    }
}
