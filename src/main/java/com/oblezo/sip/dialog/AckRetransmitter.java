package com.oblezo.sip.dialog;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.tls.TransportInfo;
import com.oblezo.tls.TransportManager;

/** Keeps the last ACK of a 2xx, sent again when the 2xx comes again (RFC 3261 13.2.2.4). */
final class AckRetransmitter {
    private SipRequest ack;
    private TransportInfo target;

    synchronized void store(SipRequest ack, TransportInfo target) {
        this.ack = ack;
        this.target = target;
    }

    /** @return true when the stored ACK has this CSeq and went out again */
    synchronized boolean resend(long cseq) {
        try {
            if (ack == null || ack.getCSeq().getSequenceNumber() != cseq) {
                return false;
            }
            TransportManager.sendMessage(ack, target, 2);
            return true;
        } catch (TransportException e) {
            LogUtils.logWarnException("Dialog", "ACK resend", e);
            return false;
        }
    }
}
