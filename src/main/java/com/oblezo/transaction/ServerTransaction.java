/*
 * Runs the server side of a non-INVITE transaction and is the base class of
 * ServerInviteTransaction. The constructor enters TRYING, notes whether the top Via asked for
 * rport, and starts the linger timeout. sendResponse() sends each response and keeps it, and
 * processIncoming() answers retransmitted requests with that last response, following a changed
 * UDP source address. A final response moves to COMPLETED, where datagram transports keep the
 * transaction for timerHTimeout and stream transports remove it at once.
 */
package com.oblezo.transaction;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.tls.TransportAddress;
import com.oblezo.tls.TransportInfo;
import com.oblezo.tls.TransportManager;
import com.oblezo.tls.TransportType;
import com.oblezo.sip.stack.util.EncryptionUtils;

public class ServerTransaction extends Transaction {
    /**
     * Defaults of 300000 for lingering and 32000 for the completed state, copied into each
     * instance when it is built.
     */
    static int lingerTimeoutDefault = 300000;
    static int timerHTimeoutDefault = 32000;
    /**
     * The last response sent, which is sent again for each retransmitted request; null until the
     * first response.
     */
    CallEndReason lastResponse;
    /**
     * Where responses actually went, as returned by sendWithFallback; retransmitted requests may
     * move it to a new UDP address.
     */
    TransportInfo responseAddress;
    transient ServerCallbacks callbacks;
    int lingerTimeout;
    int timerHTimeout;
    /**
     * Decides whether replies to retransmissions follow the observed source port or the Via
     * sent-by port.
     */
    boolean rportRequested;

    public ServerTransaction(SipRequest request,
                             TransactionKey key,
                             TransportInfo connectionInfo,
                             ServerCallbacks callbacks)
            throws TransportException {
        super(request, key, connectionInfo);
        lingerTimeout = lingerTimeoutDefault;
        timerHTimeout = timerHTimeoutDefault;
        this.callbacks = callbacks;
        changeState(TransactionState.TRYING,
                ServerTransactionEvent.RECEIVE_REQUEST);
        rportRequested = request.getTopVia().hasParameter("rport");
        startTimeMillis = System.currentTimeMillis();
        // The linger timeout starts before any response, which limits how long an unanswered
        // request is kept.
        startTimeout(lingerTimeout);
    }

    public ServerTransaction(SipRequest request,
                             TransportInfo connectionInfo,
                             ServerCallbacks callbacks)
            throws TransportException {
        this(request, TransactionKey.fromRequest(request), connectionInfo, callbacks);
    }

    public static void setLingerTimeoutDefault(int timeout) {
        lingerTimeoutDefault = timeout;
    }

    public static int getLingerTimeoutDefault() {
        return lingerTimeoutDefault;
    }

    public static void setTimerHTimeoutDefault(int timeout) {
        timerHTimeoutDefault = timeout;
    }

    public static int getTimerHTimeoutDefault() {
        return timerHTimeoutDefault;
    }

    @Override
    final String describe(boolean isShortForm) {
        return "server transaction " + super.describe(isShortForm);
    }

    @Override
    public synchronized void processIncoming(SipMessage message,
                                             TransportInfo connectionInfo)
            throws TransportException {
        if (message instanceof CallEndReason)
            LogUtils.logError(
                    "Transaction",
                    this.describe(false) + " incoming response ignored\nResponse:\n" + message.toString());
        else {
            ++eventCount;
            // Before the first response there is nothing to send again, so the request is only
            // counted.
            if (lastResponse == null)
                return;
            if (responseAddress.isUdp()) {
                TransportAddress remote = connectionInfo.getCurrentRemoteAddress();
                TransportAddress destination = responseAddress.getCurrentRemoteAddress();
                // Example: the target is host A port 5060 and a retransmission arrives from host A
                // port 5062. With rport the target becomes port 5062; without it, the target takes
                // the port from the new request's top Via.
                if (!destination.address.equals(remote.address) || destination.port != remote.port) {
                    // rportRequested sends the reply to the observed source port; otherwise it
                    // goes to the sent-by port from the top Via.
                    int port = rportRequested ? remote.port : sentByPort(message);
                    responseAddress = responseAddress.withRemoteAddress(TransportType.UDP, remote.address, port);
                    // Keeps the top Via of the resent response in line with the retransmitted
                    // request when the observed port changed.
                    if (rportRequested && lastResponse.getTopVia().getPort() != remote.port) {
                        lastResponse.unfreeze();
                        lastResponse.setViaHeaders(message.getViaHeaders());
                    }
                }
            }
            if (!lastResponse.isProvisional())
                ++sentCount;
            TransportManager.sendMessage(lastResponse, responseAddress, 2);
        }
    }

    /** The top Via's sent-by port, or the default 5060 where the Via names none. */
    static int sentByPort(SipMessage message) {
        return message.getTopVia().hasPort() ? message.getTopVia().getPort() : 5060;
    }

    /**
     * Sends before changing state, so a send that throws leaves both the state and lastResponse
     * unchanged. Calls made once COMPLETED are rejected, and a response without Via takes the
     * request's Via headers.
     */
    public synchronized void sendResponse(CallEndReason response) throws TransportException {
        if (state.ordinal() >= TransactionState.COMPLETED.ordinal())
            throw new TransportException(this.describe(false)
                    + " illegal state to send response: " + response.toLogString(true));
        if (LogUtils.isLoggable(3))
            LogUtils.logDebug("Transaction", this.describe(true)
                    + " send response:\n" + response.toString());
        if (!response.hasViaHeader()) {
            response.unfreeze();
            response.setViaHeaders(transactionRequest.getViaHeaders());
        }
        if (EncryptionUtils.isEncrypted(transactionRequest))
            EncryptionUtils.encrypt(response);
        if (transportInfo.isStreamTransport() || forceRport)
            response.addRportParameter();
        TransportInfo clientTransport = TransportManager.resolveResponseTransport(transactionRequest, transportInfo);
        clientTransport.setPayload(this);
        responseAddress = TransportManager.sendWithFallback(response, transportInfo, clientTransport);
        lastResponse = response;
        int statusCode = response.getStatusCode();
        // A 1xx moves to PROCEEDING; further 1xx responses or a final response may follow.
        if (statusCode < 200)
            changeState(TransactionState.PROCEEDING, ServerTransactionEvent.SEND_1xx);
        else {
            this.cancelTimer();
            ServerTransactionEvent transEvent;
            if (statusCode < 300)
                transEvent = ServerTransactionEvent.SEND_OK;
            else if (statusCode == 401 || statusCode == 407)
                transEvent = ServerTransactionEvent.SEND_407;
            else
                transEvent = ServerTransactionEvent.SEND_NON_OK;
            changeState(TransactionState.COMPLETED, transEvent);
            // Over datagrams the completed transaction stays for timerHTimeout to resend the final
            // response to retransmitted requests; over streams it is removed now.
            if (transportInfo.isDatagram())
                this.startTimeout(timerHTimeout);
            else
                transactionManager.remove(this);
        }
    }

    /**
     * A transaction that already ended reports an error to callbacks registered late.
     */
    public final void setCallbacks(ServerCallbacks callbacks) {
        this.callbacks = callbacks;
        if (state == TransactionState.TERMINATED)
            callbacks.onTransportError(this, new RuntimeException("(reason unspecified)"));
    }

    @Override
    public final synchronized void onTransportError(Throwable reason) {
        changeState(TransactionState.TERMINATED, ServerTransactionEvent.TRANSPORT_ERROR);
        transactionManager.remove(this);
        LogUtils.logError("Transaction", this.describe(false) + " transport error");
        // Callbacks can still be null here, since ServerInviteTransaction passes none to the base
        // constructor.
        if (callbacks != null)
            callbacks.onTransportError(this, reason);
    }

    /**
     * Null until a final response has been sent.
     */
    public final CallEndReason getFinalResponse() {
        return state.ordinal() < TransactionState.COMPLETED.ordinal() ? null
                : lastResponse;
    }

    @Override
    public final boolean isClient() {
        return false;
    }

    @Override
    public final boolean isServer() {
        return true;
    }

    /**
     * Null until COMPLETED; after that, the target the final response was sent to.
     */
    public final TransportInfo getResponseTarget() {
        return state.ordinal() < TransactionState.COMPLETED.ordinal() ? null
                : responseAddress;
    }

    @Override
    public String toString() {
        return this.describe(true);
    }

}
