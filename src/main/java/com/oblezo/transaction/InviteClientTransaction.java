/*
 * Adds ACK sending to the client transaction for INVITE. create() validates the transport and
 * builds the transaction without sending it, keeping the application data and the transport's
 * current index. processIncoming lets ClientTransaction handle the message first. It then answers
 * each response of 300 or more, retransmissions included, with an ACK built from the INVITE and
 * the response.
 */
package com.oblezo.transaction;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.CSeqHeader;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.MaxForwardsHeader;
import com.oblezo.sip.stack.message.SipHeader;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.tls.TransportInfo;
import com.oblezo.tls.TransportManager;

/**
 * Client side of INVITE: besides the client transaction, it acknowledges each 3xx-6xx final
 * response itself (RFC 3261 17.1.1.3); the ACK of a 2xx belongs to the dialog.
 */
public class InviteClientTransaction extends ClientTransaction {

    public InviteClientTransaction(SipRequest request, TransportInfo transportInfo, TransactionCallbacks callbacks)
            throws TransportException {
        super(request, transportInfo, callbacks);
    }

    /** Built without sending: start() sends it; callbacks may be set until then. */
    public static InviteClientTransaction create(SipRequest request, TransportInfo transportInfo,
            TransactionCallbacks callbacks, Object applicationData) throws TransportException {
        transportInfo.validate();
        InviteClientTransaction transaction = new InviteClientTransaction(request, transportInfo, callbacks);
        transaction.applicationData = applicationData;
        transaction.connectionId = transportInfo.getCurrentIndex();
        return transaction;
    }

    @Override
    public boolean isInvite() {
        return true;
    }

    @Override
    public synchronized void processIncoming(SipMessage message, TransportInfo connectionInfo) throws TransportException {
        super.processIncoming(message, connectionInfo);
        // 1xx and 2xx responses get no ACK here.
        if (!message.isRequest() && ((CallEndReason) message).getStatusCode() >= 300) {
            SipRequest ack = new SipRequest("ACK", transactionRequest.getUri());
            // The ACK copies the INVITE's top Via, so it carries the INVITE's branch.
            ack.addHeader((SipHeader) transactionRequest.getTopVia().clone());
            for (String name : new String[] {"Route", "From", "Call-ID"}) {
                for (SipHeader h : transactionRequest.getHeaders(name)) {
                    ack.addHeader((SipHeader) h.clone());
                }
            }
            // To comes from the response, so any tag the answering side added is kept.
            ack.addHeader((SipHeader) ((CallEndReason) message).getToHeader().clone());
            // The ACK uses the INVITE's CSeq number with method ACK: INVITE 5 gives ACK 5.
            ack.addHeader(new CSeqHeader(transactionRequest.getCSeq().getSequenceNumber(), "ACK"));
            ack.addHeader(new MaxForwardsHeader(MAX_FORWARDS));
            LogUtils.logDebug("Transaction", describe(true) + " ACK of " + ((CallEndReason) message).getStatusCode());
            // The ACK is sent on the transaction's own transportInfo, not on the connectionInfo
            // the response arrived with.
            TransportManager.sendMessage(ack, transportInfo, 2);
        }
    }
}
