/*
 * Runs the server side of an INVITE transaction. The transaction begins in PROCEEDING, and the
 * application receives the INVITE when it registers InviteServerCallbacks. It answers through
 * sendResponse(), and processIncoming() sends the last response again for each retransmitted
 * INVITE. A 2xx ends the transaction at once. A 3xx to 6xx response waits for the ACK in COMPLETED
 * and is retransmitted over datagram transports, and onTimeout() reports a missing ACK.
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

public final class ServerInviteTransaction extends ServerTransaction {
    static int timerT1 = 500;
    static int timerT2 = 4000;
    /**
     * The char literals widen to int, so timerH defaults to 32000 and timerL to 10000.
     */
    static int timerH = '\u7d00';
    static int timerL = '\u2710';
    SipRequest request;
    TransportInfo connectionInfo;
    /**
     * Per-instance copies of the static defaults, taken when the instance is built, so later
     * setter calls leave existing transactions alone.
     */
    int t1Interval;
    int t2Interval;
    int timerHInterval;
    int timerLInterval;

    /**
     * The base constructor has already entered TRYING and started the linger timeout. INVITE
     * transactions move on to PROCEEDING at once, and callbacks stay null until setCallbacks().
     */
    private ServerInviteTransaction(SipRequest request,
                                    TransactionKey key,
                                    TransportInfo transportInfo)
            throws TransportException {
        super(request, key, transportInfo, null);
        this.request = request;
        t1Interval = timerT1;
        t2Interval = timerT2;
        timerHInterval = timerH;
        timerLInterval = timerL;
        changeState(TransactionState.PROCEEDING,
                ServerTransactionEvent.RECEIVE_REQUEST);
    }

    public ServerInviteTransaction(SipRequest request,
                                   TransportInfo transportInfo)
            throws TransportException {
        this(request, TransactionKey.fromRequest(request), transportInfo);
    }

    public static int getTimerT1() {
        return timerT1;
    }

    public static void setTimerT1(int n) {
        timerT1 = n;
    }

    public static int getTimerT2() {
        return timerT2;
    }

    public static void setTimerT2(int n) {
        timerT2 = n;
    }

    public static void setTimerH(int n) {
        timerH = n;
    }

    public static int getTimerH() {
        return timerH;
    }

    public static void setTimerL(int n) {
        timerL = n;
    }

    public static int getTimerL() {
        return timerL;
    }

    @Override
    public final synchronized void processIncoming(SipMessage message,
                                                   TransportInfo connectionInfo)
            throws TransportException {
        if (message instanceof CallEndReason)
            LogUtils.logError("Transaction", this.describe(false)
                    + " incoming response ignored, the response:\n"
                    + message.toString());
        else {
            SipRequest request = (SipRequest) message;
            String reqMethod = request.getMethod();
            if (reqMethod.equals("INVITE")) {
                if (LogUtils.isLoggable(3))
                    LogUtils.logDebug("Transaction", this.describe(false)
                            + " incoming INVITE:\n" + request.toString());
                ++eventCount;
                // With no response sent yet there is nothing to repeat, and the retransmitted
                // INVITE is only counted.
                if (lastResponse == null)
                    return;
                // On UDP the reply follows the address of the latest INVITE. With rport it uses
                // the observed source port; otherwise it uses the sent-by port from the top Via.
                if (responseAddress.isUdp()) {
                    TransportAddress remote = connectionInfo.getCurrentRemoteAddress();
                    TransportAddress destination = responseAddress.getCurrentRemoteAddress();
                    if (!destination.address.equals(remote.address) || destination.port != remote.port) {
                        int port = rportRequested ? remote.port : sentByPort(message);
                        responseAddress = responseAddress.withRemoteAddress(TransportType.UDP, remote.address, port);
                        // Under rport, a stored response whose top Via port differs from the new
                        // source port gets the retransmitted request's Via headers.
                        if (rportRequested && lastResponse.getTopVia().getPort() != remote.port) {
                            lastResponse.unfreeze();
                            lastResponse.setViaHeaders(message.getViaHeaders());
                        }
                    }
                }
                // Only final responses count toward sentCount.
                if (!lastResponse.isProvisional())
                    ++sentCount;
                TransportManager.sendMessage(lastResponse, responseAddress, 2);
            } else if (reqMethod.equals("ACK")) {
                if (LogUtils.isLoggable(3))
                    LogUtils.logDebug("Transaction", this.describe(false)
                            + " incoming ACK:\n" + request.toString());
                // No final response has gone out in PROCEEDING, so there is nothing to
                // acknowledge.
                if (state == TransactionState.PROCEEDING)
                    return;
                // Duplicate ACKs after confirmation are counted and dropped.
                if (state.ordinal() >= TransactionState.CONFIRMED.ordinal()) {
                    ++eventCount;
                    return;
                }
                // This is the first ACK for a 3xx to 6xx response, so response retransmission and
                // the timeout timer stop here.
                cancelRetransmitTimer();
                cancelTimeoutTimer();
                ServerTransactionEvent transEvent;
                // SEND_407 here means the final response was 401 or 407 (see sendResponse).
                if (serverEvent == ServerTransactionEvent.SEND_407)
                    transEvent = ServerTransactionEvent.SEND_407_ACK_RECV;
                else
                    transEvent = ServerTransactionEvent.SEND_NON_OK_ACK_RECV;
                changeState(TransactionState.CONFIRMED, transEvent);
                // Over UDP the transaction stays CONFIRMED for timerLInterval to absorb
                // retransmitted ACKs; otherwise it leaves the manager now.
                if (transportInfo.isUdp())
                    this.startTimeout(timerLInterval);
                else
                    transactionManager.remove(this);
            } else
                LogUtils.logError("Transaction",
                        "ServerInviteTransaction, request (non-INVITE/CANCEL/ACK) ignored\n"
                                + "Request:\n" + request.toString());
        }
    }

    /**
     * Rejects the response once COMPLETED or later, and while callbacks are unset. A response
     * without Via takes the INVITE's Via headers, and it is encrypted when the INVITE was.
     */
    @Override
    public final synchronized void sendResponse(CallEndReason response)
            throws TransportException {
        if (LogUtils.isLoggable(3))
            LogUtils.logDebug("Transaction", this.describe(false)
                    + " send response:\n" + response.toString());
        if (state.ordinal() >= TransactionState.COMPLETED.ordinal())
            throw new TransportException(this.describe(false)
                    + " illegal state to send response: " + response.toLogString(true));
        if (callbacks == null)
            throw new TransportException("Please set callbacks before call sendResponse(...)");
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
        int statusCode = response.getStatusCode();
        // A 1xx leaves the state at PROCEEDING and is stored so that retransmitted INVITEs receive
        // it again.
        if (statusCode <= 199) {
            responseAddress = TransportManager.sendWithFallback(response, transportInfo, clientTransport);
            lastResponse = response;
        } else {
            this.cancelTimer();
            if (statusCode < 300) {
                // For example, a 200 without a To tag throws here, before any state change or
                // send, though the timer is already cancelled.
                if (response.getToHeader().hasParameter("tag") == false)
                    throw new TransportException("Final response that open the dialog must have to-tag");
                // The transaction is terminated and removed before the 2xx is sent, so this
                // transaction never retransmits a 2xx.
                changeState(TransactionState.TERMINATED, ServerTransactionEvent.SEND_OK);
                transactionManager.remove(this);
                responseAddress = TransportManager.sendWithFallback(response, transportInfo, clientTransport);
                lastResponse = response;
            } else {
                ServerTransactionEvent transEvent;
                if (statusCode == 401 || statusCode == 407)
                    transEvent = ServerTransactionEvent.SEND_407;
                else
                    transEvent = ServerTransactionEvent.SEND_NON_OK;
                changeState(TransactionState.COMPLETED, transEvent);
                responseAddress = TransportManager.sendWithFallback(response, transportInfo, clientTransport);
                lastResponse = response;
                // Only datagram targets retransmit the response, starting from t1Interval with
                // t2Interval and 11. timerHInterval then limits the wait for the ACK, which
                // onTimeout reports as ACK_TIMEOUT.
                if (responseAddress.isDatagram())
                    scheduleRetransmit(response, responseAddress, t1Interval, t2Interval, 11);
                this.startTimer(timerHInterval);
            }
        }
    }

    /**
     * Delivers the pending INVITE as soon as callbacks arrive while PROCEEDING, or reports an
     * error if the transaction already ended, so late registration loses neither event.
     */
    public final void setCallbacks(InviteServerCallbacks callbacks) {
        this.callbacks = callbacks;
        if (request != null && state == TransactionState.PROCEEDING)
            callbacks.onPendingRequest(this, request);
        else if (state == TransactionState.TERMINATED)
            callbacks.onTransportError(this,
                    new RuntimeException("(unspecified reason)"));
    }

    @Override
    public final boolean isInvite() {
        return true;
    }

    /**
     * Before COMPLETED, expiry means no final response was sent in time, and the transaction ends
     * without a callback. In COMPLETED it is an ACK timeout, reported unless the final response
     * was 487, the answer to a CANCEL. The cast requires the callbacks set through
     * setCallbacks(InviteServerCallbacks).
     */
    @Override
    final void onTimeout() {
        if (state.ordinal() < TransactionState.COMPLETED.ordinal()) {
            changeState(TransactionState.TERMINATED, ServerTransactionEvent.RESPONSE_DID_NOT_SEND);
            transactionManager.remove(this);
        } else if (state == TransactionState.COMPLETED) {
            changeState(TransactionState.TERMINATED, ServerTransactionEvent.ACK_TIMEOUT);
            transactionManager.remove(this);
            if (lastResponse.getStatusCode() != 487)
                ((InviteServerCallbacks) callbacks).onAckTimeout(this);
        }
    }
}
