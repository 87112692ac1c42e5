package com.oblezo.sip.stack.util;

import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.AddressHeader;
import com.oblezo.sip.stack.message.CSeqHeader;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.MaxForwardsHeader;
import com.oblezo.sip.stack.message.NameAddress;
import com.oblezo.sip.stack.message.RecordRouteHeader;
import com.oblezo.sip.stack.message.RouteHeader;
import com.oblezo.sip.stack.message.SipHeader;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.sip.stack.message.SipUriBuilder;
import com.oblezo.sip.stack.message.ViaHeader;
import com.oblezo.tls.TransportManager;

import java.util.Random;

/** Builds the responses and the ACK of a dialog, and its route set (RFC 3261 12.1). */
public final class MessageFactory {
    private static final Random random = new Random();

    private MessageFactory() {
    }

    /** The ACK of a 2xx to invite: the INVITE's Via with a new branch, and the 2xx's To. */
    public static SipRequest createAck(SipRequest invite, CallEndReason response) throws TransportException {
        SipRequest ack = new SipRequest("ACK", invite.getUri());
        ViaHeader via = (ViaHeader) invite.getTopVia().clone();
        via.setParameter("branch", TransportManager.generateBranch(null));
        ack.addHeader(via);
        for (String name : new String[] {"From", "Call-ID"}) {
            ack.addHeader((SipHeader) invite.getHeader(name).clone());
        }
        ack.addHeader((SipHeader) response.getToHeader().clone());
        ack.addHeader(new CSeqHeader(invite.getCSeq().getSequenceNumber(), "ACK"));
        ack.addHeader(new MaxForwardsHeader(70));
        return ack;
    }

    /** localTag goes to the To of the response when it has none. */
    public static CallEndReason createResponse(SipRequest request, int code, String reason, String localTag) {
        CallEndReason response = new CallEndReason(request, code, reason != null ? reason : reasonOf(code));
        if (localTag != null && !response.getToHeader().hasParameter("tag")) {
            response.getToHeader().setParameter("tag", localTag);
        }
        return response;
    }

    public static CallEndReason createResponse(SipRequest request, int code) {
        return createResponse(request, code, null, null);
    }

    private static String reasonOf(int code) {
        switch (code) {
            case 180: return "Ringing";
            case 183: return "Session Progress";
            case 200: return "OK";
            case 202: return "Accepted";
            case 481: return "Call/Transaction Does Not Exist";
            case 486: return "Busy Here";
            case 487: return "Request Terminated";
            case 488: return "Not Acceptable Here";
            case 491: return "Request Pending";
            case 500: return "Server Internal Error";
            default: return code < 300 ? "OK" : "Error";
        }
    }

    /** The URI of a route, as the Request-URI of a strict route. */
    public static SipUriBuilder getRouteUri(RouteHeader route) {
        return (SipUriBuilder) route.getAddress().getUri().clone();
    }

    /** 0 to 10 seconds, for the Retry-After of a 500. */
    public static long randomRetryAfter() {
        return random.nextInt(11);
    }

    /** The route set of Record-Route: in its order for the UAS, reversed for the UAC. */
    public static RouteHeader[] toRouteSet(RecordRouteHeader[] recordRoutes, boolean server) {
        RouteHeader[] routes = new RouteHeader[recordRoutes.length];
        for (int i = 0; i < routes.length; i++) {
            AddressHeader rr = recordRoutes[server ? i : routes.length - 1 - i];
            routes[i] = new RouteHeader((NameAddress) rr.getAddress().clone());
            for (java.util.Map.Entry<String, String> p : rr.getParameters().entrySet()) {
                routes[i].setParameter(p.getKey(), p.getValue());
            }
        }
        return routes;
    }
}
