/*
 * Runs the client side of a SIP transaction. create() builds an INVITE or non-INVITE instance;
 * start() copies the request, completes its Via and Max-Forwards headers, registers the
 * transaction with the transaction manager and sends it; processIncoming() then moves the state on
 * each response and reports to the TransactionCallbacks. Timer expiry arrives through onTimeout()
 * and send failures through onTransportError(). While no response has come, both move to the next
 * remote address through reset() and start() on the same object. The constructor copies the static
 * timer values into each instance, so the setters affect only transactions built afterwards.
 * Cancelling goes through enterProceedingIfNeeded() and sendCancel(), which start a separate
 * CANCEL transaction.
 */
package com.oblezo.transaction;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.MaxForwardsHeader;
import com.oblezo.sip.stack.message.SipHeader;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.sip.stack.message.ViaHeader;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.util.CancelRequestFactory;
import com.oblezo.sip.stack.util.EncryptionUtils;
import com.oblezo.tls.TlsRetryTask;
import com.oblezo.tls.TransportInfo;
import com.oblezo.tls.TransportManager;
import com.oblezo.tls.TransportType;

import java.util.ArrayList;
import java.util.List;

public class ClientTransaction extends Transaction {
    /**
     * Every CANCEL transaction that sendCancel() starts uses this shared instance, so the outcome
     * of a CANCEL only reaches the log.
     */
    static LoggingClientCallbacks defaultCallbacks;
    /**
     * Defaults come from the static block at the end (T1 500, T2 4000, H 32000, K 50000, B 10000,
     * proceeding wait 15000); the instance fields below copy them when an instance is built.
     */
    static int timerT1;
    static int timerT2;
    static int timerH;
    static int timerK;
    static int timerB;
    static int proceedingWaitDefault;
    SipRequest request;
    /**
     * Must be non-null before start(), which throws IllegalStateException otherwise.
     */
    transient TransactionCallbacks callbacks;
    /**
     * Index of the remote address this transaction uses. isTransportAvailable() passes it to
     * selectRemoteAddress, and the result decides whether a failed or timed-out transaction is
     * restarted.
     */
    int connectionId;
    /**
     * This initializer reads timerT1 when the instance is built. useFastTimers() can lower it, but
     * only a change made before start() has any effect.
     */
    int initialInterval = timerT1;
    int maxInterval;
    int timerHInterval;
    int timerKInterval;
    int timerBInterval;
    int proceedingWaitInterval;
    /**
     * Moves from NONE to CANCEL_PENDING when a CANCEL is asked for before any 1xx, and to
     * CANCEL_SENT once the CANCEL goes out. It decides whether the first 1xx triggers a CANCEL and
     * whether a proceeding timeout waits longer.
     */
    int proceedingStatus;
    /**
     * Holds one ResponseRecord per distinct To tag of a final response, in arrival order.
     */
    List responseRecords;
    /**
     * Set by any response, provisional or final. Once it is true, timeouts and transport errors no
     * longer retry on another address.
     */
    boolean responseReceived;
    /**
     * Limits the PROCEEDING branch of onTimeout to two passes: the first one calls back, the
     * second one terminates.
     */
    boolean proceedingTimeoutFired = false;

    public ClientTransaction(SipRequest request, TransportInfo transportInfo, TransactionCallbacks callbacks)
            throws TransportException {
        super(request, null, transportInfo);
        this.proceedingStatus = ProceedingStatus.NONE;
        this.responseRecords = new ArrayList();
        this.maxInterval = timerT2;
        this.timerHInterval = timerH;
        this.timerKInterval = timerK;
        this.timerBInterval = timerB;
        this.proceedingWaitInterval = proceedingWaitDefault;
        this.request = request;
        // Stream transports, and every transport when forceRport is set, ask for rport on the
        // request's Via.
        if (transportInfo.isStreamTransport() || forceRport) {
            this.transactionRequest.addRportParameter();
        }
        this.callbacks = callbacks;
        changeState(TransactionState.CREATED, TransactionEvent.INIT);
    }

    /**
     * Chooses InviteClientTransaction for INVITE and this class for every other method except ACK,
     * which is rejected. The transport is validated before any instance is built, and connectionId
     * starts at the transport's current index. With isSendInitialRequest false, the caller must
     * call start() itself, after setting callbacks if none were given.
     */
    public static ClientTransaction create(SipRequest request, TransportInfo transportInfo,
                                           TransactionCallbacks callbacks, boolean isSendInitialRequest, Object applicationData)
            throws TransportException {
        ClientTransaction transaction;
        String method = request.getMethod();
        if (method.equals("ACK"))
            throw new IllegalArgumentException("Can't create client transaction for method ACK");
        transportInfo.validate();
        if (method.equals("INVITE"))
            transaction = new InviteClientTransaction(request, transportInfo, callbacks);
        else
            transaction = new ClientTransaction(request, transportInfo, callbacks);
        transaction.applicationData = applicationData;
        transaction.connectionId = transportInfo.getCurrentIndex();
        if (isSendInitialRequest)
            transaction.start();
        return transaction;
    }

    /**
     * Returns the instance to its just-built state so that start() can run again after a failed
     * attempt. start() then makes a fresh request copy and key itself.
     */
    private void reset() {
        changeState(TransactionState.CREATED, TransactionEvent.INIT);
        responseReceived = false;
        proceedingStatus = ProceedingStatus.NONE;
        proceedingTimeoutFired = false;
        responseRecords = new ArrayList();
        eventCount = 0;
        sentCount = 0;
        startTimeMillis = 0L;
    }

    /**
     * Synchronized like refreshConnectionId, which changes connectionId.
     */
    private synchronized boolean isTransportAvailable() {
        return transportInfo.selectRemoteAddress(connectionId);
    }

    public static void setTimerT1(int n) {
        timerT1 = n;
    }

    public static int getTimerT1() {
        return timerT1;
    }

    public static void setTimerT2(int n) {
        timerT2 = n;
    }

    public static int getTimerT2() {
        return timerT2;
    }

    public static void setTimerH(int n) {
        timerH = n;
    }

    public static int getTimerH() {
        return timerH;
    }

    public static void setTimerK(int n) {
        timerK = n;
    }

    public static int getTimerK() {
        return timerK;
    }

    public static void setTimerB(int n) {
        timerB = n;
    }

    public static int getTimerB() {
        return timerB;
    }

    /**
     * Linear search. A null tag matches only a record whose tag is also null, so all responses
     * without a To tag share one record.
     */
    final ResponseRecord findResponseByTag(String strTag) {
        int n = responseRecords.size();
        for (int i = 0; i < n; ++i) {
            ResponseRecord record = (ResponseRecord) responseRecords.get(i);
            if (strTag != null ? strTag.equals(record.tag) : record.tag == null)
                return record;
        }
        return null;
    }

    @Override
    final String describe(boolean isShortForm) {
        return "client transaction " + super.describe(isShortForm);
    }

    /**
     * Requests are logged and dropped. A 1xx that arrives while CREATED or TRYING moves the
     * transaction to PROCEEDING. A final response that arrives before COMPLETED moves it to
     * COMPLETED, or straight to TERMINATED for a 2xx to INVITE.
     */
    @Override
    public synchronized void processIncoming(SipMessage message, TransportInfo connectionInfo) throws TransportException {
        if (message instanceof SipRequest)
            LogUtils.logError(
                    "Transaction",
                    "ClientTransaction: incoming request is ignored !\n"
                            + "The Request:" + message.toString());
        else {
            CallEndReason response = (CallEndReason) message;
            int statusCode = response.getStatusCode();
            // Set before the status check, so even a 1xx stops later address failover.
            responseReceived = true;
            if (statusCode >= 100 && statusCode < 200) {
                // Only the first provisional response changes state; later ones are still passed
                // on below while the transaction is not completed.
                if (state.ordinal() <= TransactionState.TRYING.ordinal()) {
                    changeState(TransactionState.PROCEEDING, TransactionEvent.RECEIVE_1xx);
                    // The local copy makes the null check and the call use the same reference.
                    TlsRetryTask retryTask = this.retryTask;
                    if (retryTask != null)
                        retryTask.resetDelay();
                    startTimer(timerKInterval);
                    // A CANCEL asked for before any 1xx was held back; it goes out now that the
                    // server has answered provisionally.
                    if (proceedingStatus == ProceedingStatus.CANCEL_PENDING)
                        sendCancel();
                }
                if (LogUtils.isLoggable(3))
                    LogUtils.logDebug(
                            "Transaction",
                            this.describe(false) + " got provisional response: "
                                    + response.toLogString(true));
                // Provisional responses that arrive after a final one are logged but not passed
                // on.
                if (state.ordinal() < TransactionState.COMPLETED.ordinal())
                    callbacks.onResponse(this, response, connectionInfo);
            } else {
                // False for a retransmitted or late final response. Such a response skips the
                // state change and the callback and only raises eventCount, though a new To tag is
                // still recorded.
                boolean callCallback = state.ordinal() < TransactionState.COMPLETED.ordinal();
                if (callCallback) {
                    TransactionEvent transEvent;
                    // Example: 200 gives RECEIVE_OK, 401 or 407 gives RECEIVE_407, and 486 or 503
                    // gives RECEIVE_NON_OK.
                    if (statusCode < 300)
                        transEvent = TransactionEvent.RECEIVE_OK;
                    else if (statusCode == 401 || statusCode == 407)
                        transEvent = TransactionEvent.RECEIVE_407;
                    else
                        transEvent = TransactionEvent.RECEIVE_NON_OK;
                    // A 2xx ends an INVITE transaction at once: its ACK and retransmissions
                    // belong to the dialog (RFC 3261 17.1.1.2).
                    changeState(isInvite() && statusCode < 300 ? TransactionState.TERMINATED : TransactionState.COMPLETED, transEvent);
                }
                // Any final response, even a late one, stops retransmission of the request and the
                // timeout timer.
                cancelRetransmitTimer();
                this.cancelTimeoutTimer();
                String tag = response.getToHeader().getParameter("tag");
                // A forked request can bring final responses with different To tags. Each new tag
                // is recorded, and it is reported only when callCallback holds.
                ResponseRecord rec = findResponseByTag(tag);
                if (rec == null) {
                    this.responseRecords.add(new ResponseRecord(tag, response));
                    if (LogUtils.isLoggable(3))
                        LogUtils.logDebug(
                                "Transaction",
                                this.toString()
                                        + "(callback) final response:\n"
                                        + response.toString());
                    if (callCallback)
                        callbacks.onResponse(this, response, connectionInfo);
                } else if (LogUtils.isLoggable(3))
                    LogUtils.logDebug(
                            "Transaction",
                            this.toString()
                                    + "(callback already called) final response:\n"
                                    + response.toString());
                // After the first final response, an INVITE 2xx is already TERMINATED and is
                // removed now. Over datagram transports the COMPLETED transaction stays for
                // timerBInterval to absorb retransmitted responses; over stream transports it
                // terminates at once.
                if (callCallback) {
                    cancelTimer();
                    if (state == TransactionState.TERMINATED)
                        transactionManager.remove(this);
                    else if (transportInfo.isDatagram())
                        this.startTimeout(timerBInterval);
                    else {
                        changeState(TransactionState.TERMINATED, null);
                        transactionManager.remove(this);
                    }
                } else
                    ++eventCount;
            }
        }
    }

    public final void setCallbacks(TransactionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Copies only the B, proceeding-wait and K intervals; T1, T2 and H keep this instance's
     * values.
     */
    public void copyFrom(Transaction refTransaction) {
        ClientTransaction ref = (ClientTransaction) refTransaction;
        timerBInterval = ref.timerBInterval;
        proceedingWaitInterval = ref.proceedingWaitInterval;
        timerKInterval = ref.timerKInterval;
    }

    /**
     * Ends the transaction first. If no response has come and selectRemoteAddress accepts
     * connectionId, the same object is reset and started again, and errors from that restart are
     * only logged, so the callbacks never hear of them. Otherwise onTransportError goes to the
     * callbacks.
     */
    @Override
    public final void onTransportError(Throwable reason) {
        changeState(TransactionState.TERMINATED, TransactionEvent.TRANSPORT_ERROR);
        transactionManager.remove(this);
        boolean tryAgain = !responseReceived && this.isTransportAvailable();
        if (tryAgain) {
            if (LogUtils.isLoggable(3))
                LogUtils.logDebug(
                        "Transaction",
                        this.describe(false)
                                + "Rebuild transaction with next remote address:"
                                + this.transportInfo);
            this.reset();
            try {
                this.start();
            } catch (Throwable throwable) {
                LogUtils.logErrorException(
                        "Transaction",
                        "Can't switch to next remote address", throwable);
            }
        } else {
            LogUtils.logError("Transaction", this.describe(false) + " transport error");
            callbacks.onTransportError(this, reason);
        }
    }

    /**
     * Returns null when no final response carried this To tag; a null tag matches a response that
     * had none.
     */
    public final CallEndReason getFinalResponse(String tag) {
        ResponseRecord rec = findResponseByTag(tag);
        return rec == null ? null : rec.response;
    }

    /**
     * Only start() reads this, so a change made after the first send has no effect.
     */
    public final void setTimerHInterval(int n) {
        timerHInterval = n;
    }

    @Override
    public final boolean isClient() {
        return true;
    }

    @Override
    public final boolean isServer() {
        return false;
    }

    public final boolean isProceeding() {
        return state == TransactionState.PROCEEDING;
    }

    /** An INVITE that a CANCEL may still end: a provisional response came, no final one. */
    public final boolean canCancel() {
        return isInvite() && state == TransactionState.PROCEEDING && proceedingStatus == ProceedingStatus.NONE;
    }

    public final boolean isResponseReceived() {
        return responseReceived;
    }

    /**
     * Shortens timers for this instance. start() reads the initial interval, the maximum interval
     * and H, so call this before start(). K and B are read when responses arrive.
     */
    public final void useFastTimers() {
        initialInterval = 500;
        maxInterval = 5000;
        timerHInterval = 1000;
        timerKInterval = 1000;
        timerBInterval = 1000;
    }

    public final TransactionCallbacks getCallbacks() {
        return callbacks;
    }

    /**
     * Sends the first request and moves from CREATED to TRYING. It throws in any other state, so a
     * second attempt needs reset() first.
     */
    public final void start() throws TransportException {
        if (state != TransactionState.CREATED)
            throw new TransportException("state must be CREATED, not "
                    + state.name());
        if (callbacks == null)
            throw new IllegalStateException(
                    "Can't start initial request transmission without callbacks");
        // Works on a copy, so the caller's request stays unchanged and each restart after reset()
        // begins from it again.
        transactionRequest = (SipRequest) request.copy();
        transactionRequest.unfreeze();
        // Large requests over UDP are moved to TCP when possible
        if (TransportManager.isActive() && transportInfo.isUdp()) {
            int size = TransportManager.messageSize(transactionRequest);
            // A request over 1300 bytes on UDP, for example a 1500-byte INVITE, switches to TCP
            // when the transport can. selectTransport may move the current index, so a failed
            // switch puts the old index back.
            if (size > 1300) {
                int current = transportInfo.getCurrentIndex();
                if (transportInfo.selectTransport(TransportType.TCP))
                    LogUtils.logDebug(
                            "Transaction",
                            "message is too big ("
                                    + size
                                    + ") for UDP, use TCP transport");
                else {
                    transportInfo.setCurrentIndex(current);
                    LogUtils.logWarn(
                            "Transaction",
                            "message is too big ("
                                    + size
                                    + ") for UDP, but cannot use TCP transport");
                }
            }
        }
        // A false answer abandons the send silently: the transaction stays CREATED, unregistered
        // and without timers.
        if (!callbacks.acceptRequest(transactionRequest, transportInfo)) {
            LogUtils.logWarn("Transaction", "preSend return false, before 1st sending");
            return;
        }
        ViaHeader viaHeader;
        if (!transactionRequest.hasViaHeader()) {
            transactionRequest.unfreeze();
            viaHeader = TransportManager.createViaHeader(transportInfo);
            transactionRequest.addHeader((SipHeader) viaHeader);
        }
        if (!transactionRequest.hasMaxForwards()) {
            transactionRequest.unfreeze();
            MaxForwardsHeader maxForwardsHeader = new MaxForwardsHeader(MAX_FORWARDS);
            transactionRequest.addHeader((SipHeader) maxForwardsHeader);
        }
        // Headers are complete before the key is derived, so the key reflects any Via added above.
        transactionRequest.freeze();
        key = TransactionKey.fromRequest(transactionRequest);
        // A second transaction with the same key is refused before this one is added to the
        // manager.
        if (transactionManager.find(this) != null)
            throw new TransportException(
                    "client transaction with the id, already exists:" + this);
        transactionManager.add(this);
        changeState(TransactionState.TRYING, TransactionEvent.SEND_REQUEST);
        transportInfo.setPayload(this);
        startTimer(timerHInterval);
        startTimeMillis = System.currentTimeMillis();
        TransportManager.sendMessage(transactionRequest, transportInfo, 2);
        // Only datagram transports retransmit. INVITE passes a fixed 32000 and 7 where other
        // methods pass maxInterval and 11, so maxInterval and the maxInterval set by
        // useFastTimers() affect only non-INVITE retransmission.
        if (transportInfo.isDatagram())
            if (transactionRequest.getMethod().equals("INVITE"))
                scheduleRetransmit(transactionRequest, transportInfo, initialInterval, 32000, 7);
            else
                scheduleRetransmit(transactionRequest, transportInfo, initialInterval, maxInterval, 11);
    }

    /**
     * In CREATED or TRYING, expiry is a response timeout and is handled like a transport error:
     * retry on the next address while no response has come, else onResponseTimeout. In PROCEEDING
     * it acts at most twice; in later states it does nothing here.
     */
    @Override
    final void onTimeout() {
        if (state.ordinal() <= TransactionState.TRYING.ordinal()) {
            changeState(TransactionState.TERMINATED, TransactionEvent.RESPONSE_TIMEOUT);
            transactionManager.remove(this);
            boolean tryAgain = !responseReceived && this.isTransportAvailable();
            if (tryAgain) {
                if (LogUtils.isLoggable(3))
                    LogUtils.logDebug(
                            "Transaction",
                            this.describe(false)
                                    + " - Rebuild transaction with next remote address: "
                                    + this.transportInfo);
                this.reset();
                try {
                    this.start();
                } catch (Throwable exception) {
                    LogUtils.logErrorException(
                            "Transaction",
                            "Can't switch to next remote address", exception);
                }
            } else {
                if (LogUtils.isLoggable(5))
                    LogUtils.logWarn("Transaction",
                            this.describe(false) + " response timeout");
                callbacks.onResponseTimeout(this);
            }
        } else if (state == TransactionState.PROCEEDING)
            if (!proceedingTimeoutFired) {
                if (LogUtils.isLoggable(5))
                    LogUtils.logWarn(
                            "Transaction",
                            this.describe(false) + " - Proceeding timeout callback");
                // The callback runs before the check below, so a CANCEL it sends through
                // enterProceedingIfNeeded() sets CANCEL_SENT in time to earn the extra wait.
                callbacks.onProceedingTimeout(this);
                proceedingTimeoutFired = true;
                // With a CANCEL sent, the transaction waits proceedingWaitInterval more (15000 by
                // default) for a final response. A zero wait, or no CANCEL, terminates it at once.
                if (proceedingStatus == ProceedingStatus.CANCEL_SENT
                        && proceedingWaitInterval > 0) {
                    if (LogUtils.isLoggable(3))
                        LogUtils.logDebug(
                                "Transaction",
                                describe(false)
                                        + "wait in proceeding state additional "
                                        + proceedingWaitInterval + "ms");
                    startTimer(proceedingWaitInterval);
                } else {
                    if (LogUtils.isLoggable(3))
                        LogUtils.logDebug(
                                "Transaction",
                                describe(false)
                                        + "CANCEL was not send - terminated immediately ");
                    changeState(TransactionState.TERMINATED,
                            TransactionEvent.PROCEEDING_TIMEOUT);

                    transactionManager.remove(this);
                }
            } else {
                if (LogUtils.isLoggable(3))
                    LogUtils.logDebug("Transaction",
                            describe(false) + "terminated after prolonged proceeding");
                changeState(TransactionState.TERMINATED,
                        TransactionEvent.PROCEEDING_TIMEOUT);
                transactionManager.remove(this);
            }
    }

    /**
     * One response per distinct To tag, in arrival order; the array is empty before any final
     * response.
     */
    public final CallEndReason[] getFinalResponses() {
        CallEndReason[] result = new CallEndReason[responseRecords.size()];
        for (int i = 0; i < result.length; ++i)
            result[i] = ((ResponseRecord) responseRecords.get(i)).response;
        return (result);
    }

    /**
     * Before any 1xx it only marks CANCEL_PENDING, and processIncoming sends the CANCEL on the
     * first provisional response. Between a 1xx and a final response it sends the CANCEL now. Once
     * COMPLETED, or once a CANCEL was already requested, it does nothing, so repeated calls are
     * harmless.
     */
    public final void enterProceedingIfNeeded()
            throws TransportException {
        if (proceedingStatus == ProceedingStatus.NONE)
            if (state.ordinal() < TransactionState.PROCEEDING.ordinal())
                proceedingStatus = ProceedingStatus.CANCEL_PENDING;
            else if (state.ordinal() < TransactionState.COMPLETED.ordinal())
                sendCancel();
    }

    /**
     * Builds the CANCEL from transactionRequest, the copy actually sent with its Via, and runs it
     * as its own non-INVITE client transaction. This transaction learns the result only from the
     * final response to its own request.
     */
    public final void sendCancel()
            throws TransportException {
        proceedingStatus = ProceedingStatus.CANCEL_SENT;
        SipRequest cancelRequest = CancelRequestFactory.createCancel(transactionRequest,
                transportInfo.isStreamTransport());
        // An encrypted request gets an encrypted CANCEL.
        if (EncryptionUtils.isEncrypted(transactionRequest))
            EncryptionUtils.encrypt(cancelRequest);
        // start() on the CANCEL may change the current index and the payload, so it works on its
        // own clone of the transport.
        TransportInfo connectionInfo = (TransportInfo) transportInfo.clone();
        ClientTransaction.create(cancelRequest, connectionInfo, defaultCallbacks,
                true, null /* appData */);
    }

    /**
     * Moves to the next address index, which the next isTransportAvailable() check then uses.
     */
    public final synchronized void refreshConnectionId() {
        connectionId = transportInfo.getNextIndex();
    }

    @Override
    public String toString() {
        return this.describe(true);
    }

    static {
        defaultCallbacks = new LoggingClientCallbacks();
        timerT1 = 500;
        timerT2 = 4000;
        timerH = 32000;
        timerK = 50000;
        timerB = 10000;
        proceedingWaitDefault = 15000;
    }
}
