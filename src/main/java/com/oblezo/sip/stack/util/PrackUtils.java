package com.oblezo.sip.stack.util;

import com.oblezo.sip.dialog.Dialog2;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.RAckHeader;
import com.oblezo.sip.stack.message.RequireHeader;
import com.oblezo.sip.stack.message.SipHeader;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.transaction.ServerInviteTransaction;

/** Reliable provisional responses (RFC 3262): Require 100rel with RSeq, answered by PRACK. */
public final class PrackUtils {

    private PrackUtils() {
    }

    /** A message that requires 100rel; a response also carries RSeq. */
    public static boolean isReliable(SipMessage message) {
        return RequireHeader.contains(message.getRequireHeaders(), "100rel") && (message.isRequest() || message.hasHeader("RSeq"));
    }

    /** Marks the RSeq of response as PRACKed by dialog; true when it was already. */
    public static boolean isPrackSent(Dialog2 dialog, CallEndReason response) {
        if (!(dialog.getAttachedObject() instanceof PrackHolder)) {
            dialog.setAttachedObject(new PrackHolder());
        }
        PrackHolder holder = (PrackHolder) dialog.getAttachedObject();
        synchronized (holder) {
            return !holder.acknowledged.add(Long.valueOf(response.getHeader("RSeq").getValue().trim()));
        }
    }

    /** The PRACK of response; the dialog fills in its dialog headers. */
    public static SipRequest createPrack(CallEndReason response) throws TransportException {
        SipRequest prack = new SipRequest();
        prack.setMethod("PRACK");
        prack.setHeader(new RAckHeader(Long.parseLong(response.getHeader("RSeq").getValue().trim()),
                response.getCSeq().getSequenceNumber(), response.getCSeq().getMethod()));
        return prack;
    }

    /** Sends response with Require 100rel and the next RSeq, and again until its PRACK. */
    public static void sendReliable(Dialog2 dialog, CallEndReason response) throws TransportException {
        PrackHolder holder = (PrackHolder) dialog.getAttachedObject();
        ServerInviteTransaction transaction = (ServerInviteTransaction) dialog.getInitialTransaction();
        long rseq;
        synchronized (holder) {
            rseq = holder.nextRSeq++;
        }
        if (!RequireHeader.contains(response.getRequireHeaders(), "100rel")) {
            response.addHeader(new RequireHeader("100rel"), false);
        }
        response.setHeader(new SipHeader("RSeq", Long.toString(rseq)));
        PendingPrack job = new PendingPrack(transaction, response);
        holder.add(rseq, job);
        transaction.sendResponse(response);
        Scheduler.schedule(job, 500);
    }
}
