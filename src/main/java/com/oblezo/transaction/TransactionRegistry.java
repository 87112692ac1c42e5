package com.oblezo.transaction;

import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.tls.TransportInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live transactions by key, client and server apart. The stack's message listener hands each
 * incoming message to dispatch(): a response goes to its client transaction, a request to its
 * server transaction.
 */
public final class TransactionRegistry {
    private static final Map<TransactionKey, Transaction> clients = new ConcurrentHashMap<TransactionKey, Transaction>();
    private static final Map<TransactionKey, Transaction> servers = new ConcurrentHashMap<TransactionKey, Transaction>();

    private static Map<TransactionKey, Transaction> of(Transaction t) {
        return t.isClient() ? clients : servers;
    }

    /** Another registered transaction with the key of t (t itself doesn't count), or null. */
    public static Transaction find(Transaction t) {
        Transaction found = t.key == null ? null : of(t).get(t.key);
        return found == t ? null : found;
    }

    /** A transaction whose key is held already stays out: find() gives the one held. */
    static void add(Transaction t) {
        of(t).putIfAbsent(t.key, t);
    }

    public static void remove(Transaction t) {
        if (t.key != null) {
            of(t).remove(t.key, t);
        }
    }

    /**
     * Hands message to its transaction. A CANCEL without one is answered here (200, or 481 when
     * its INVITE has no transaction) and told to the INVITE's callbacks.
     *
     * @return false when no transaction took the message: a new request, or a stray response
     */
    public static boolean dispatch(SipMessage message, TransportInfo info) throws TransportException {
        TransactionKey key = TransactionKey.fromRequest(message);
        Transaction t = (message.isRequest() ? servers : clients).get(key);
        if (t != null) {
            t.processIncoming(message, info);
            return true;
        }
        if (!message.isRequest() || !((SipRequest) message).getMethod().equals("CANCEL")) {
            return false;
        }
        SipRequest cancel = (SipRequest) message;
        ServerTransaction invite = (ServerTransaction) servers.get(new TransactionKey(key.branch, "INVITE"));
        ServerTransaction cancelTransaction = new ServerTransaction(cancel, info, null);
        cancelTransaction.sendResponse(new CallEndReason(cancel, invite == null ? 481 : 200,
                invite == null ? "Call/Transaction Does Not Exist" : "OK"));
        if (invite != null && invite.callbacks != null) {
            invite.callbacks.onCancel(invite, cancel);
        }
        return true;
    }

    TransactionRegistry() {
    }
}
