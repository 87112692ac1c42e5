package com.oblezo.transaction;

import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.sip.stack.util.RecurringJob;
import com.oblezo.sip.stack.util.Scheduler;
import com.oblezo.tls.ErrorListener;
import com.oblezo.tls.TlsRetryTask;
import com.oblezo.tls.TransportInfo;

/**
 * A SIP transaction (RFC 3261 17): its request, state, key, transport and timers. A transport
 * error reported for a message that it sent comes to onTransportError.
 *
 * Two timers run onTimeout(): the timer (startTimer) and the timeout (startTimeout). The timeout
 * ends a transaction that lingers after its final response: it is terminated and leaves the
 * registry.
 */
public abstract class Transaction implements ErrorListener {
    static final int MAX_FORWARDS = 70;
    /** rport is asked for on every transport, not only on streams */
    static boolean forceRport;
    /** every message of the transactions is written in compact form */
    static boolean compactFormForced;
    static final TransactionRegistry transactionManager = new TransactionRegistry();

    TransactionState state;
    ServerTransactionEvent serverEvent;
    SipRequest transactionRequest;
    TransportInfo transportInfo;
    TransactionKey key;
    Object applicationData;
    int eventCount;
    int sentCount;
    long startTimeMillis;
    TlsRetryTask retryTask;
    private TimerJob timer;
    private TimerJob timeout;

    /** A known key registers the transaction at once; a client one registers when it starts. */
    Transaction(SipRequest request, TransactionKey key, TransportInfo transportInfo) throws TransportException {
        this.transactionRequest = request;
        this.key = key;
        this.transportInfo = transportInfo;
        if (key != null) {
            transactionManager.add(this);
        }
    }

    public abstract void processIncoming(SipMessage message, TransportInfo connectionInfo) throws TransportException;

    public abstract void onTransportError(Throwable reason);

    public abstract boolean isClient();

    public abstract boolean isServer();

    public boolean isInvite() {
        return false;
    }

    /** A timer expired: by default the transaction ends. */
    void onTimeout() {
        changeState(TransactionState.TERMINATED, null);
        transactionManager.remove(this);
    }

    @Override
    public final void onError(Throwable e) {
        onTransportError(e);
    }

    public final TransactionState getState() {
        return state;
    }

    public final SipRequest getRequest() {
        return transactionRequest;
    }

    /** Where the request goes (client) or came from (server). */
    public final TransportInfo getTarget() {
        return transportInfo;
    }

    /** The application data handed to create(). */
    public final Object getAttachment() {
        return applicationData;
    }

    public static void setCompactFormForced(boolean forced) {
        compactFormForced = forced;
    }

    public static boolean isCompactFormForced() {
        return compactFormForced;
    }

    /** Ends the transaction now: no more timers or retransmissions, and it leaves the registry. */
    public final void terminate() {
        stopTimers();
        changeState(TransactionState.TERMINATED, null);
        transactionManager.remove(this);
    }

    public final void stopTimers() {
        cancelTimer();
        cancelTimeoutTimer();
        cancelRetransmitTimer();
    }

    /** event is a TransactionEvent or a ServerTransactionEvent; a terminated one retransmits no more. */
    final void changeState(TransactionState newState, Enum<?> event) {
        state = newState;
        if (event instanceof ServerTransactionEvent) {
            serverEvent = (ServerTransactionEvent) event;
        }
        if (newState == TransactionState.TERMINATED) {
            cancelRetransmitTimer();
        }
    }

    String describe(boolean isShortForm) {
        return key + " " + state + (isShortForm ? "" : " " + transportInfo);
    }

    final void startTimer(int millis) {
        cancelTimer();
        timer = new TimerJob(this, false);
        Scheduler.schedule(timer, millis);
    }

    final void cancelTimer() {
        Scheduler.cancel(timer);
    }

    final void startTimeout(int millis) {
        cancelTimeoutTimer();
        timeout = new TimerJob(this, true);
        Scheduler.schedule(timeout, millis);
    }

    final void cancelTimeoutTimer() {
        Scheduler.cancel(timeout);
    }

    /** Sends message again after initial millis, the delay doubling up to max, attempts times in all. */
    final void scheduleRetransmit(SipMessage message, TransportInfo target, int initial, int max, int attempts) {
        cancelRetransmitTimer();
        retryTask = new TlsRetryTask(message, target, initial, max, attempts);
        Scheduler.schedule(retryTask, initial);
    }

    final void cancelRetransmitTimer() {
        Scheduler.cancel(retryTask);
    }

    private static final class TimerJob extends RecurringJob {
        private final Transaction transaction;
        private final boolean linger;

        TimerJob(Transaction transaction, boolean linger) {
            super(false, false);
            this.transaction = transaction;
            this.linger = linger;
        }

        @Override
        public long runJob() {
            if (linger && transaction.state.ordinal() >= TransactionState.COMPLETED.ordinal()) {
                transaction.changeState(TransactionState.TERMINATED, null);
                transactionManager.remove(transaction);
            } else {
                new TimeoutThread(transaction).start();
            }
            return 0;
        }
    }
}
