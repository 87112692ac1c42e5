package com.oblezo.transaction;

import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.SipMessage;

/**
 * Matches messages to a transaction (RFC 3261 17.1.3, 17.2.3): the branch of the top Via and the
 * CSeq method, an ACK counting as the INVITE it acknowledges.
 */
public final class TransactionKey {
    final String branch;
    private final String method;

    TransactionKey(String branch, String method) {
        this.branch = branch;
        this.method = method;
    }

    /** The key of a request, or of a response to it. */
    public static TransactionKey fromRequest(SipMessage message) throws TransportException {
        if (message.getTopVia() == null || message.getTopVia().getBranch() == null) {
            throw new TransportException("no branch in top Via");
        }
        String method = message.getCSeq().getMethod();
        return new TransactionKey(message.getTopVia().getBranch(), method.equals("ACK") ? "INVITE" : method);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TransactionKey && ((TransactionKey) o).branch.equals(branch)
                && ((TransactionKey) o).method.equals(method);
    }

    @Override
    public int hashCode() {
        return branch.hashCode() * 31 + method.hashCode();
    }

    @Override
    public String toString() {
        return branch + "/" + method;
    }
}
