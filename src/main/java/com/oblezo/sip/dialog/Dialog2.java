/*
 * Runs one SIP INVITE dialog, on either the calling side (client) or the answering side (server),
 * from the first INVITE through re-INVITE, UPDATE, PRACK, REFER/NOTIFY and session-timer refreshes
 * until BYE. A client dialog is built by createClientDialog or initClientDialog and sent by
 * startClientDialog. A server dialog is built by createServerDialog from an incoming INVITE
 * transaction. After that, transaction callbacks (onRequest, onResponse, timeouts, transport
 * errors and cancels) move the dialog through OPENING, EARLY, OPEN, MODIFYING and TERMINATED, and
 * report to the application through the callback objects it installed. Per-dialog state such as
 * dialogId tags, route set, remote target and local CSeq is captured from the first messages, and
 * fillClientTransactionRequest stamps it onto every request sent inside the dialog. Scheduled jobs
 * cover 2xx retransmission, waiting for ACK, waiting after close, and the session timer; dispose
 * cancels all of them.
 */
package com.oblezo.sip.dialog;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.ForcedRoute;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.AllowHeader;
import com.oblezo.sip.stack.message.CSeqHeader;
import com.oblezo.sip.stack.message.ContactHeader;
import com.oblezo.sip.stack.message.EventHeader;
import com.oblezo.sip.stack.message.ExpiresHeader;
import com.oblezo.sip.stack.message.FromHeader;
import com.oblezo.sip.stack.message.MinSeHeader;
import com.oblezo.sip.stack.message.NameAddress;
import com.oblezo.sip.stack.message.RecordRouteHeader;
import com.oblezo.sip.stack.message.RequireHeader;
import com.oblezo.sip.stack.message.RetryAfterHeader;
import com.oblezo.sip.stack.message.RouteHeader;
import com.oblezo.sip.stack.message.SessionExpiresHeader;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.SipUriBuilder;
import com.oblezo.sip.stack.message.SubscriptionStateHeader;
import com.oblezo.sip.stack.message.SupportedHeader;
import com.oblezo.sip.stack.message.ToHeader;
import com.oblezo.sip.stack.message.ViaHeader;
import com.oblezo.sip.stack.message.WarningHeader;
import com.oblezo.sip.stack.message.auth.AuthCallbacks;
import com.oblezo.transaction.ClientTransaction;
import com.oblezo.transaction.InviteClientTransaction;
import com.oblezo.transaction.InviteServerCallbacks;
import com.oblezo.transaction.ServerCallbacks;
import com.oblezo.transaction.ServerInviteTransaction;
import com.oblezo.transaction.ServerTransaction;
import com.oblezo.transaction.Transaction;
import com.oblezo.transaction.TransactionCallbacks;
import com.oblezo.transaction.TransactionRegistry;
import com.oblezo.transaction.TransactionState;
import com.oblezo.tls.ListenEndpoint;
import com.oblezo.tls.TlsRetryTask;
import com.oblezo.tls.TransportInfo;
import com.oblezo.tls.TransportManager;
import com.oblezo.tls.TransportType;
import com.oblezo.sip.stack.util.EncryptionUtils;
import com.oblezo.sip.stack.util.MessageFactory;
import com.oblezo.sip.stack.util.PendingPrack;
import com.oblezo.sip.stack.util.PrackHolder;
import com.oblezo.sip.stack.util.PrackUtils;
import com.oblezo.sip.stack.util.ReferHelper;
import com.oblezo.sip.stack.util.Scheduler;
import com.oblezo.sip.stack.util.TransactionManager;

import java.net.InetAddress;
import java.util.Map;

/**
 * One dialog object serves as transaction callback for its own INVITE, re-INVITE and BYE
 * transactions, and as the server INVITE callback, so one instance sees every event of the call.
 * Fields hold parsed header state that is reused when later requests, ACKs and responses are
 * built.
 */
public final class Dialog2 extends ContactItem implements TransactionCallbacks, InviteServerCallbacks {
    /**
     * Shared default handlers. Every new dialog points at these until a setter, or a callbacks
     * object that also implements CallSearchResult (see createServerDialog), replaces them.
     */
    private static final CallFilterItem defaultPrackHandler = new DefaultPrackHandler();
    private static final ServerCallbacks defaultTransactionCallbacks = new DefaultServerCallbacks();
    private static final CallSearchResult defaultRequestFilter = new DefaultCallSearchResult();
    /**
     * When true, the initial or re-INVITE transaction reference is dropped once its ACK is sent,
     * or once a server 2xx has been sent. After that, getInitialTransaction and
     * getReinviteTransaction return null, and copyAllowHeaders falls back to its default Allow
     * list.
     */
    static boolean releaseTransactionAfterAck = false;
    /**
     * Process-wide defaults. Each one is copied into the matching instance field when a dialog is
     * constructed (see the field initialisers below), so changing a default affects only dialogs
     * created afterwards.
     */
    private static boolean defaultSessionTimerEnabled = true;
    private static int defaultSessionExpires = 0;
    private static int defaultMinSe = 90;
    private static boolean defaultUseMinSe = false;
    private static boolean defaultRefresherDefault = false;
    private static boolean defaultRefresherFalse = false;
    private static boolean defaultUpdateSupported = false;
    private static boolean defaultRequire100rel = true;
    private static boolean defaultCancelOnResponseTimeout = true;
    private static boolean defaultAutoPrack = true;
    /**
     * Passed only to the DialogId built in createServerDialog; client dialog ids ignore it.
     */
    private static boolean useTagForDialogId = false;
    /**
     * When true, a client dialog is registered with DialogManager only once the response carries a
     * remote tag (see setClientDialogEnv).
     */
    private static boolean defaultOnlyIfRemoteTag = false;
    /**
     * When true, fillClientTransactionRequest asks transactionManager to add authorization to each
     * outgoing in-dialog request.
     */
    static boolean sendTransactionLog = true;
    /**
     * The INVITE that created the dialog. For a client it is replaced when retryInitialInvite
     * resends with credentials or a larger Session-Expires.
     */
    Transaction initialTransaction;
    /**
     * Current re-INVITE, either one we sent (client) or one we received (server); isServer() tells
     * which way it went.
     */
    Transaction reinviteTransaction;
    /**
     * Current UPDATE transaction in either direction. A new UPDATE is refused while this one is
     * below COMPLETED.
     */
    Transaction updateTransaction;
    /**
     * May hold a PrackHolder. sendResponse creates one on the first reliable provisional response,
     * and incoming PRACKs use it to cancel the pending retransmission.
     */
    Object attachedObject;
    /**
     * Last body we sent and last body received, each with its content type. A message without a
     * body leaves the stored value unchanged, so sessionTimerStartRefresher can resend the latest
     * local body.
     */
    byte[] localBody;
    String localContentType;
    byte[] remoteBody;
    String remoteContentType;
    /**
     * CSeq of the last INVITE or re-INVITE accepted. An incoming ACK is processed only when its
     * CSeq equals this number.
     */
    long lastReceivedInviteCSeq;
    /**
     * Session timer state. sessionRefresher true means this side sends the refreshes.
     * sessionRefreshCSeq identifies the refresh request so that its response is ACKed
     * automatically and not reported to the application.
     */
    boolean sessionRefresher;
    int sessionExpires;
    long sessionRefreshCSeq;
    /**
     * When set, replaces DNS/transport resolution for every in-dialog request and ACK.
     */
    TransportInfo forcedListenPoint;
    /**
     * Retransmits our 2xx over datagram transports until the ACK arrives; only one may run at a
     * time.
     */
    TlsRetryTask transmissionJob;
    DialogTimeoutJob dialogTimeoutJob;
    AckWaitJob ackWaitJob;
    SessionTimerJob sessionTimerJob;
    /**
     * Application callbacks are transient and are not kept if the object is serialised.
     * openCallbacks is required and is called on every close path, so it must be set before the
     * dialog receives traffic.
     */
    transient ServerDialogCallbacks serverCallbacks;
    transient ClientDialogCallbacks clientCallbacks;
    transient OpenDialogCallbacks openCallbacks;
    transient ClientReferCallbacks referCallbacks;
    transient ServerReferCallbacks serverReferCallbacks;
    transient AuthCallbacks authCallbacks;
    transient TransactionCallbacks updateCallbacks;
    transient TransactionCallbacks prackCallbacks;
    transient TransactionCallbacks referResponseCallbacks;
    transient NotifyHandler notifyCallbacks;
    /**
     * Optional text appended to describe() output.
     */
    transient StringBuffer log;
    /**
     * Set when a re-INVITE arrives while another INVITE is still pending; the retried request is
     * then processed even if the state has not changed.
     */
    boolean reinviteQueued;
    boolean client;
    /**
     * True once the peer listed UPDATE in its Allow headers. An UPDATE refresh is used only when
     * this and updateSupported are both true.
     */
    boolean updateAllowed;
    boolean sessionTimerEnabled = Dialog2.defaultSessionTimerEnabled;
    int sessionExpiresDefault = Dialog2.defaultSessionExpires;
    int minSe = Dialog2.defaultMinSe;
    boolean useMinSe = Dialog2.defaultUseMinSe;
    boolean refresherDefault = Dialog2.defaultRefresherDefault;
    boolean refresherFalseDefault = Dialog2.defaultRefresherFalse;
    boolean updateSupported = Dialog2.defaultUpdateSupported;
    boolean require100rel = Dialog2.defaultRequire100rel;
    boolean cancelOnResponseTimeout = Dialog2.defaultCancelOnResponseTimeout;
    boolean autoPrack = Dialog2.defaultAutoPrack;
    /**
     * When true, Contact headers in re-INVITE, UPDATE and their responses no longer replace
     * remoteTarget.
     */
    boolean remoteTargetLocked = false;
    /**
     * When false, the dialog never touches DialogManager and no ACK-wait job is started on close.
     */
    boolean managedByManager = true;
    // bit mask of accepted in-dialog methods, see isMethodAllowed()
    short allowedMethods = -1;
    /**
     * Status code sent when close() hits a server INVITE transaction that is still PROCEEDING.
     */
    short goneCode = 410;
    /**
     * byeSent makes sendBye fire at most once. closeCalled makes close() run once.
     * closeCallbackPending records that onClosed is still owed to the application and is cleared
     * the first time it is delivered.
     */
    boolean byeSent = false;
    boolean closeCalled = false;
    boolean closeCallbackPending = false;
    /**
     * localCSeq of -1 means no local CSeq yet. fillClientTransactionRequest then seeds it from the
     * request or from 100.
     */
    long lastReceivedCSeq = -1L;
    long localCSeq = -1L;
    /**
     * Remote and local name-addresses with their header parameters minus the tag. Tags come from
     * dialogId whenever From/To are rebuilt.
     */
    NameAddress remoteTo = null;
    Map remoteToParams = null;
    NameAddress localFrom = null;
    Map localFromParams = null;
    /**
     * Route set built from Record-Route; null means requests go straight to remoteTarget.
     */
    RouteHeader[] routeSet = null;
    SipUriBuilder remoteTarget = null;
    ContactHeader localContact = null;
    SipRequest byeRequest = null;
    int minSeValue = 0;
    /**
     * Keeps authentication state for the dialog. It is reset before each new BYE, re-INVITE,
     * UPDATE or REFER so that stale challenges are not reused.
     */
    TransactionManager transactionManager = new TransactionManager();
    /**
     * Remembers the last ACK and its target so that a retransmitted 2xx to INVITE received through
     * onRequest can be answered with the same ACK.
     */
    AckRetransmitter ackRetransmitter = new AckRetransmitter();
    /**
     * One slot per TransportType ordinal; setListenPoints fills it.
     */
    ListenEndpoint[] listenPoints = new ListenEndpoint[TransportType.values().length];
    transient CallFilterItem prackHandler = Dialog2.defaultPrackHandler;
    transient CallSearchResult requestFilter = Dialog2.defaultRequestFilter;

    /**
     * Dialogs are made through the static factories or newInstance, never by direct construction
     * from other packages.
     */
    protected Dialog2() {}

    /**
     * Sends the dialog's single BYE. The byeRequest given to setByeRequest is reused after
     * unfreeze, otherwise a bare BYE is built. fillClientTransactionRequest then adds tags, CSeq,
     * Call-ID and routes. Responses come back to onResponse with method BYE. Does nothing in
     * CREATED, OPENING or TERMINATED. A transport failure is only logged, and byeSent stays true,
     * so the BYE is not attempted again.
     */
    private void sendBye() {
        if (!byeSent && (state == DialogState.EARLY || state == DialogState.OPEN || state == DialogState.MODIFYING)) {
            byeSent = true;
            try {
                if (byeRequest == null) {
                    byeRequest = new SipRequest();
                    byeRequest.setMethod("BYE");
                } else {
                    byeRequest.unfreeze();
                }
                if (marked) {
                    EncryptionUtils.encrypt(byeRequest);
                }
                // Clear old challenges so that the BYE starts without stale credentials; a 401/407
                // on it is handled in onResponse.
                transactionManager.reset();
                createClientTransaction(byeRequest, this, null);
            } catch (TransportException e) {
                LogUtils.logWarnException("Dialog", "Can't create client BYE transaction within the dialog", e);
            }
        }
    }

    private void cancelTransmissionJob() {
        if (transmissionJob != null) {
            Scheduler.cancel(transmissionJob);
            transmissionJob = null;
        }
    }

    /**
     * Arms a 32 s (32000 ms) timer after our 2xx to INVITE or re-INVITE, replacing any earlier
     * one. The ACK branch of onRequest cancels it.
     */
    private void startDialogTimeoutJob() {
        cancelDialogTimeoutJob();
        dialogTimeoutJob = new DialogTimeoutJob(this);
        Scheduler.schedule(dialogTimeoutJob, 32000L);
    }

    private void cancelDialogTimeoutJob() {
        if (dialogTimeoutJob != null) {
            Scheduler.cancel(dialogTimeoutJob);
            dialogTimeoutJob = null;
        }
    }

    /**
     * Arms a 10 s (10000 ms) job after close() on managed dialogs, replacing any earlier one;
     * dispose cancels it.
     */
    private void startAckWaitJob() {
        cancelAckWaitJob();
        ackWaitJob = new AckWaitJob(this);
        Scheduler.schedule(ackWaitJob, 10000L);
    }

    private void cancelAckWaitJob() {
        if (ackWaitJob != null) {
            Scheduler.cancel(ackWaitJob);
            ackWaitJob = null;
        }
    }

    /**
     * Builds a DialogId from the initial request for describe() when no dialogId exists yet. Any
     * failure, or a missing transaction, yields null.
     */
    private DialogId createDialogIdFromTransaction() {
        DialogId id = null;
        try {
            Transaction transaction = initialTransaction;
            if (transaction != null) {
                id = new DialogId(transaction.getRequest(), isServer());
            }
        } catch (Throwable e) {}
        return id;
    }

    private void cancelSessionTimerJob() {
        if (sessionTimerJob != null) {
            Scheduler.cancel(sessionTimerJob);
            sessionTimerJob = null;
        }
    }

    /**
     * Builds the client dialog and its INVITE transaction without sending anything. Callers must
     * set client and open callbacks and then call startClientDialog.
     */
    public static Dialog2 createClientDialog(SipRequest request, TransportInfo target, Object applicationData) throws TransportException {
        return new Dialog2().initClientDialog(request, target, applicationData);
    }

    /**
     * Builds a server dialog around a received INVITE transaction. Remote identity comes from the
     * INVITE's From and local identity from its To. The dialog registers with DialogManager under
     * an id built from the request, and it starts in OPENING until the application answers through
     * sendResponse.
     */
    public static Dialog2 createServerDialog(ServerInviteTransaction transaction, ServerDialogCallbacks callbacks) throws TransportException {
        Dialog2 dialog = new Dialog2();
        dialog.initialTransaction = transaction;
        TransportInfo target = dialog.initialTransaction.getTarget();
        dialog.transportHint = target.getTransportHint();
        dialog.setListenPoints(target.getListenPoints());
        dialog.client = false;
        dialog.applicationData = null;
        dialog.serverCallbacks = callbacks;
        // The callbacks object must also implement OpenDialogCallbacks, otherwise creation fails
        // after some fields are already set. Optional extra interfaces (refer, auth, request
        // filter) are picked up from the same object.
        if (!(callbacks instanceof OpenDialogCallbacks)) {
            throw new TransportException("callbacks must implements ServerDialogCallbacks and OpenDialogCallbacks");
        }
        dialog.openCallbacks = (OpenDialogCallbacks) callbacks;
        if (callbacks instanceof ClientReferCallbacks) {
            dialog.referCallbacks = (ClientReferCallbacks) callbacks;
        }
        if (callbacks instanceof AuthCallbacks) {
            dialog.authCallbacks = (AuthCallbacks) callbacks;
        }
        if (callbacks instanceof CallSearchResult) {
            dialog.requestFilter = (CallSearchResult) callbacks;
        }
        // From here on the transaction reports CANCEL, ACK timeouts and transport errors to this
        // dialog.
        transaction.setCallbacks(dialog);
        SipRequest request = transaction.getRequest();
        dialog.lastReceivedCSeq = request.getCSeq().getSequenceNumber();
        dialog.lastReceivedInviteCSeq = dialog.lastReceivedCSeq;
        FromHeader from = request.getFrom();
        dialog.remoteTo = from.getAddress();
        dialog.setRemoteParameters(from.getParameters());
        ToHeader to = request.getTo();
        dialog.localFrom = to.getAddress();
        dialog.setLocalParameters(to.getParameters());
        TransportInfo transactionTarget = transaction.getTarget();
        TransportType transportType = transactionTarget.getCurrentTransport();
        // A listen point must exist for the transport the INVITE arrived on, because Contact
        // headers for our responses are built from it.
        if (transactionTarget.getListenPoint(transportType) == null) {
            throw new TransportException("fillServerDialog: " + transportType.name() + " listenPoint isn't set in server transaction ");
        }
        // A missing Contact is tolerated by targeting the From URI, so later requests still have a
        // destination.
        ContactHeader contact = request.getContact();
        if (contact != null) {
            dialog.remoteTarget = contact.getAddress().getUri();
        } else {
            LogUtils.logError("Dialog", "incoming INVITE don't have Contact ! (used header From)" + request);
            dialog.remoteTarget = request.getFrom().getAddress().getUri();
        }
        if (AllowHeader.contains(request.getAllowHeaders(), "UPDATE")) {
            dialog.updateAllowed = true;
        }
        if (EncryptionUtils.isEncrypted(request)) {
            dialog.marked = true;
        }
        dialog.saveRemoteBody(request);
        dialog.dialogId = new DialogId(request, true, useTagForDialogId);
        // A non-null result from DialogManager.add is treated as meaning an entry with this id
        // already exists, which aborts creation.
        if (dialog.managedByManager && DialogManager.add(dialog, dialog.dialogId) != null) {
            throw new TransportException("DialogManager can't add dialog, it's already added:" + dialog.toString());
        }
        dialog.setState(DialogState.OPENING, StateChangeReason.INIT);
        return dialog;
    }

    /**
     * ACK for the first final response stored in the INVITE transaction; the body is attached only
     * when non-null.
     */
    private static SipRequest createAck(byte[] body, String contentType, InviteClientTransaction transaction) throws TransportException {
        SipRequest ack = MessageFactory.createAck(transaction.getRequest(), transaction.getFinalResponses()[0]);
        if (body != null) {
            ack.setBody(body, contentType);
        }
        return ack;
    }

    /**
     * Headers and the transport target are filled first; standalone is forwarded to
     * ClientTransaction.create unchanged.
     */
    private ClientTransaction createClientTransaction(SipRequest request, TransactionCallbacks callbacks, boolean standalone, Object applicationData) throws TransportException {
        return ClientTransaction.create(request, fillClientTransactionRequest(request), callbacks, standalone, applicationData);
    }

    private static String uriKey(SipUriBuilder uri) {
        StringBuffer buffer = new StringBuffer();
        if (uri.hasScheme()) {
            buffer.append(uri.getScheme()).append(':');
        }
        if (uri.hasUser()) {
            buffer.append(uri.getUser()).append('@');
        }
        buffer.append(uri.getHost().toLowerCase());
        if (uri.hasPort()) {
            buffer.append(':').append(uri.getPort());
        }
        return buffer.toString();
    }

    /**
     * Ignored once close() was called. The refresher is woken at half the interval and the job
     * keeps the remaining half. For example, expires 1800 gives expiresMillis 1,800,000, a first
     * run after 900,000 ms and 900,000 ms handed to the job. A non-refresher waits the full
     * 1,800,000 ms.
     */
    private void startSessionTimerJob(int expires, boolean refresher) {
        LogUtils.logDebug("Dialog", "startSessionTimerJob expires=" + expires + " refresher=" + refresher);
        if (!closeCalled) {
            cancelSessionTimerJob();
            sessionExpires = expires;
            sessionRefresher = refresher;
            int expiresMillis = expires * 1000;
            if (refresher) {
                // the refresher sends its refresh at half of the interval
                int refreshDelay = expiresMillis / 2;
                sessionTimerJob = new SessionTimerJob(this, expiresMillis - refreshDelay);
                Scheduler.schedule(sessionTimerJob, refreshDelay);
            } else {
                sessionTimerJob = new SessionTimerJob(this);
                Scheduler.schedule(sessionTimerJob, expiresMillis);
            }
        }
    }

    /**
     * Static forwarder to the private saveRemoteBody for callers that need to store a remote body
     * through a Dialog2 reference.
     */
    static void access$1100(Dialog2 dialog, SipMessage message) {
        dialog.saveRemoteBody(message);
    }

    /**
     * Remembers the body and Content-Type of a message we send; errors while reading them are
     * logged and swallowed.
     */
    private void saveLocalBody(SipMessage message) {
        try {
            byte[] body = message.getBody();
            if (body != null) {
                localBody = body;
                localContentType = message.getContentTypeHeader().getValue();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.logWarnException("Dialog", "saveLocalBody", e);
        }
    }

    /**
     * Adds Supported: timer unless present, Session-Expires only when expires is non-zero
     * (refresherUas, null included, is passed to the header as given), and Min-SE only on requests
     * with a non-zero value. With expires 0 and minSe 0 only the Supported tag is added.
     */
    private static void addSessionTimerHeaders(SipMessage message, int expires, Boolean refresherUas, int minSe) throws TransportException {
        message.unfreeze();
        if (!SupportedHeader.contains(message.getSupportedHeaders(), "timer")) {
            message.addHeader(new SupportedHeader("timer"), false);
        }
        if (expires != 0) {
            message.setHeader(new SessionExpiresHeader(expires, refresherUas));
        }
        if (minSe != 0 && message.isRequest()) {
            message.setHeader(new MinSeHeader(minSe));
        }
    }

    /**
     * Throws if a job is already running, so callers cancel the old one first (as onRequest does).
     * The job first fires after 500 ms; 500, 4000 and count are passed to TlsRetryTask as given.
     */
    private void startTransmissionJob(SipMessage message, TransportInfo target, int count) {
        if (transmissionJob != null) {
            throw new IllegalStateException("transmission job already started");
        }
        transmissionJob = new TlsRetryTask(message, target, 500, 4000, count);
        Scheduler.schedule(transmissionJob, 500L);
    }

    /**
     * A fixed localContact wins. Otherwise a Contact is built for the listen point with the user
     * part of From (our requests, useFrom true) or To (our responses). A null listen point throws.
     */
    private void setContact(SipMessage message, ListenEndpoint listenPoint, boolean useFrom) throws TransportException {
        if (listenPoint == null) {
            throw new TransportException("ListenPoint did not set");
        }
        ContactHeader contact = localContact != null ? localContact : TransportManager.createContact(listenPoint, (useFrom ? message.getFrom().getAddress() : message.getTo().getAddress()).getUri().getUser());
        message.unfreeze();
        message.setHeader(contact);
    }

    /**
     * Provisional responses advertise INVITE, ACK and CANCEL; final messages also add OPTIONS and
     * BYE. UPDATE is added in both cases when updateSupported. PRACK is added separately in
     * sendResponse.
     */
    private void addAllowHeaders(SipMessage message, boolean provisional) throws TransportException {
        message.addHeader(new AllowHeader("INVITE"), false);
        message.addHeader(new AllowHeader("ACK"), false);
        message.addHeader(new AllowHeader("CANCEL"), false);
        if (!provisional) {
            message.addHeader(new AllowHeader("OPTIONS"), false);
            message.addHeader(new AllowHeader("BYE"), false);
        }
        if (updateSupported) {
            message.addHeader(new AllowHeader("UPDATE"), false);
        }
    }

    /**
     * Applies the dialog's routing to an ACK. The request URI is the remote target, or the first
     * route when that route lacks "lr" (strict routing). Loose routes are copied as they are.
     * Authorization headers from the INVITE are copied so the ACK carries the same credentials.
     */
    private void fillAckRoute(SipRequest ack, SipRequest invite) throws TransportException {
        ack.unfreeze();
        if (remoteTarget != null) {
            ack.setUri(remoteTarget);
        }
        // A first route without "lr" is a strict router, so it becomes the request URI in place of
        // the remote target.
        if (routeSet != null && !routeSet[0].getAddress().getUri().hasParameter("lr")) {
            ack.setUri(MessageFactory.getRouteUri(routeSet[0]));
        }
        if (routeSet != null) {
            if (routeSet[0].getAddress().getUri().hasParameter("lr")) {
                ack.setRoutes(routeSet);
            } else {
                // strict routing: the remote target goes to the end of the route set
                ack.removeRoutes();
                for (int i = 1; i < routeSet.length; i++) {
                    ack.addHeader(routeSet[i], false);
                }
                RouteHeader route = new RouteHeader();
                route.setAddress(new NameAddress(remoteTarget));
                ack.addHeader(route, false);
            }
        }
        // Copying credentials keeps the ACK consistent with an INVITE that was resent after a
        // 401/407 challenge.
        if (invite.hasAuthorization()) {
            ack.setHeader(invite.getAuthorization());
        }
        if (invite.hasProxyAuthorization()) {
            ack.setHeader(invite.getProxyAuthorization());
        }
    }

    /**
     * Chooses session timer values for our 2xx to INVITE, re-INVITE or UPDATE and starts the local
     * timer. With a Session-Expires in the request its interval is used. Its refresher parameter,
     * read as isRefresherUas, decides whether we (the UAS) refresh; otherwise refresherDefault
     * applies on the initial INVITE. Without the header and with sessionExpiresDefault 0, only
     * Supported: timer is added and no timer starts.
     */
    private void sessionTimerServerSendOk(SipRequest request, CallEndReason response, boolean initial) {
        try {
            SessionExpiresHeader sessionExpiresHeader = request.getSessionExpires();
            MinSeHeader minSeHeader = request.getMinSe();
            if (sessionExpiresHeader != null) {
                sessionExpires = (int) sessionExpiresHeader.getDeltaSeconds();
                if (minSeHeader != null) {
                    minSeValue = (int) minSeHeader.getDeltaSeconds();
                }
                if (sessionExpiresHeader.hasParameter("refresher")) {
                    sessionRefresher = sessionExpiresHeader.isRefresherUas();
                } else if (initial) {
                    sessionRefresher = refresherDefault;
                }
                if (!RequireHeader.contains(response.getRequireHeaders(), "timer")) {
                    response.addHeader(new RequireHeader("timer"), false);
                }
            } else {
                // On a non-initial request without Session-Expires, the earlier sessionExpires and
                // sessionRefresher are kept and the timer is restarted with them.
                if (sessionExpiresDefault == 0) {
                    addSessionTimerHeaders(response, 0, null, 0);
                    return;
                }
                if (initial) {
                    sessionExpires = sessionExpiresDefault;
                    minSeValue = 0;
                    // If the peer supports timers we may hand refreshing to refresherDefault and
                    // add Require: timer. If it does not, we must refresh ourselves, because the
                    // peer would not.
                    if (SupportedHeader.contains(request.getSupportedHeaders(), "timer")) {
                        sessionRefresher = refresherDefault;
                        if (!RequireHeader.contains(response.getRequireHeaders(), "timer")) {
                            response.addHeader(new RequireHeader("timer"), false);
                        }
                    } else {
                        sessionRefresher = true;
                    }
                }
            }
            addSessionTimerHeaders(response, sessionExpires, Boolean.valueOf(sessionRefresher), minSeValue);
            startSessionTimerJob(sessionExpires, sessionRefresher);
        } catch (TransportException e) {
            LogUtils.logWarnException("Dialog", "sessionTimer_serverSendOK", e);
        }
    }

    /**
     * Copies Record-Route from the INVITE into the response and builds the route set from it; no
     * Record-Route means a direct route. With createId, the local tag now chosen in the response's
     * To becomes part of a new dialogId registered with DialogManager, and a duplicate
     * registration throws.
     */
    private void setServerDialogEnv(CallEndReason response, boolean createId) throws TransportException {
        Transaction transaction = initialTransaction;
        if (transaction == null) {
            throw new IllegalStateException("setServerDialogEnv initialTransaction is null");
        }
        RecordRouteHeader[] recordRoutes = transaction.getRequest().getRecordRoutes();
        if (recordRoutes.length == 0) {
            routeSet = null;
        } else {
            routeSet = MessageFactory.toRouteSet(recordRoutes, true);
            response.unfreeze();
            response.setRecordRoutes(recordRoutes);
        }
        localFrom = response.getTo().getAddress();
        if (createId) {
            setLocalParameters(response.getTo().getParameters());
            dialogId = new DialogId(response, false);
            if (managedByManager && DialogManager.add(this, dialogId) != null) {
                throw new TransportException("setServerDialogEnv: can't add dialog, it's already added:" + toString());
            }
        }
    }

    /**
     * Closing a client INVITE. While the transaction is not beyond PROCEEDING (by enum order) a
     * CANCEL is sent. Once TERMINATED (a 2xx was received), the ACK owed for that state is sent,
     * followed by BYE, and the dialog ends. In other transaction states nothing is sent here. A
     * pending onClosed is delivered in every case.
     */
    private void closeClientTransaction(InviteClientTransaction transaction) {
        TransactionState transactionState = transaction.getState();
        if (transactionState.ordinal() <= TransactionState.PROCEEDING.ordinal()) {
            try {
                transaction.sendCancel();
            } catch (TransportException e) {
                LogUtils.logWarnException("Dialog", "try to send CANCEL failed:", e);
            }
        } else if (transactionState == TransactionState.TERMINATED) {
            try {
                if (state == DialogState.MODIFYING) {
                    sendReinviteAck((byte[]) null, (String) null);
                } else if (state == DialogState.OPENING || state == DialogState.EARLY) {
                    sendAck((byte[]) null, (String) null);
                }
                sendBye();
                setState(DialogState.TERMINATED, StateChangeReason.CALLED_CLOSE);
                if (managedByManager) {
                    startAckWaitJob();
                }
            } catch (TransportException e) {
                LogUtils.logWarnException("Dialog", "close: send ACK, BYE", e);
            }
        }
        if (closeCallbackPending) {
            closeCallbackPending = false;
            openCallbacks.onClosed(this, StateChangeReason.CALLED_CLOSE, null);
        }
    }

    /**
     * Stores the remote To/From parameters after deleting "tag" from the given map; the tag is
     * taken from dialogId when headers are rebuilt.
     */
    private void setRemoteParameters(Map parameters) {
        remoteToParams = parameters;
        if (remoteToParams != null) {
            remoteToParams.remove("tag");
        }
    }

    public static void setDefaultRequire100rel(boolean require100rel) {
        Dialog2.defaultRequire100rel = require100rel;
    }

    /**
     * Resends the initial INVITE after 401/407 (with credentials from createAuthorizedRequest) or
     * 422 (with a larger Session-Expires). Other codes return false. The new transaction copies
     * state from the old one and becomes initialTransaction.
     */
    private boolean retryInitialInvite(ClientTransaction transaction, CallEndReason response) {
        try {
            SipRequest retryRequest = null;
            int statusCode = response.getStatusCode();
            SipRequest request = transaction.getRequest();
            if (statusCode != 401 && statusCode != 407) {
                if (statusCode == 422) {
                    MinSeHeader minSeHeader = response.getMinSe();
                    if (minSeHeader == null) {
                        LogUtils.logError("Dialog", "response 422 without MinSE:" + response.toString());
                        retryRequest = null;
                    } else {
                        // Example: our minSe 90, 422 carrying Min-SE 60. The value is raised to
                        // 90, minSeValue (0 so far) becomes 90, and sessionExpires becomes 90.
                        int responseMinSe = (int) minSeHeader.getDeltaSeconds();
                        if (responseMinSe < minSe) {
                            LogUtils.logWarn("Dialog",
                                    "response 422 with small MinSE=" + responseMinSe + " (reset to our UA min:" + minSe + ")");
                            responseMinSe = minSe;
                        }
                        minSeValue = minSeValue != 0 ? Math.max(minSeValue, responseMinSe) : responseMinSe;
                        sessionExpires = minSeValue;
                        SessionExpiresHeader sessionExpiresHeader = request.getSessionExpires();
                        // If the rejected request already asked for exactly this value, a resend
                        // would be rejected the same way, so the retry stops.
                        if (sessionExpiresHeader != null && sessionExpiresHeader.getDeltaSeconds() == minSeValue) {
                            LogUtils.logWarn("Dialog", "Session-Expires: " + minSeValue + " stop to prevent resend forever");
                            retryRequest = null;
                        } else {
                            retryRequest = (SipRequest) request.copy();
                            // The copy drops the old Via so the new transaction adds its own
                            // branch, and it uses CSeq plus one; onResponse then adds one to
                            // localCSeq to stay in step.
                            retryRequest.removeHeader("Via");
                            CSeqHeader cseq = request.getCSeq();
                            retryRequest.setHeader(new CSeqHeader(cseq.getSequenceNumber() + 1L, cseq.getMethod()));
                            retryRequest.setHeader(new SessionExpiresHeader(minSeValue, refresherFalseDefault ? Boolean.FALSE : null));
                            retryRequest.setHeader(new MinSeHeader(minSeValue));
                        }
                    }
                }
            } else {
                retryRequest = createAuthorizedRequest(request, response);
            }
            boolean retried;
            if (retryRequest == null) {
                retried = false;
            } else {
                InviteClientTransaction retryTransaction = InviteClientTransaction.create(retryRequest, transaction.getTarget(), this, this);
                retryTransaction.copyFrom(transaction);
                initialTransaction = retryTransaction;
                retryTransaction.start();
                retried = true;
            }
            return retried;
        } catch (TransportException e) {
            LogUtils.logWarnException("Dialog", "Can't start initial client invite transaction with Authorization", e);
            return false;
        }
    }

    // bits: 1 INVITE, 2 UPDATE, 4 ACK, 8 BYE, 16 CANCEL, 32 PRACK, 64 NOTIFY/SUBSCRIBE/REFER
    private boolean isMethodAllowed(short mask) {
        // allowedMethods defaults to -1, every bit set, so every method passes; for example 8 & -1
        // = 8 lets BYE through.
        return (allowedMethods & mask) != 0;
    }

    /**
     * Remembers the body and Content-Type of a message we received; read errors are logged and
     * swallowed.
     */
    private void saveRemoteBody(SipMessage message) {
        try {
            byte[] body = message.getBody();
            if (body != null) {
                remoteBody = body;
                remoteContentType = message.getContentTypeHeader().getValue();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.logWarnException("Dialog", "saveRemoteBody", e);
        }
    }

    /**
     * Updates client dialog state from an INVITE response: the UPDATE allowance, the route set
     * from Record-Route, the remote address and the remote target. A missing Contact falls back to
     * the INVITE's request URI. With createId the dialog id is rebuilt from the response's tags
     * and registered; the result of DialogManager.add is not checked here.
     */
    private void setClientDialogEnv(CallEndReason response, boolean createId) {
        try {
            if (!updateAllowed && AllowHeader.contains(response.getAllowHeaders(), "UPDATE")) {
                updateAllowed = true;
            }
            RecordRouteHeader[] recordRoutes = response.getRecordRoutes();
            if (recordRoutes.length == 0) {
                routeSet = null;
            } else {
                routeSet = MessageFactory.toRouteSet(recordRoutes, false);
            }
            remoteTo = response.getTo().getAddress();
            ContactHeader contact = response.getContact();
            if (contact != null) {
                remoteTarget = contact.getAddress().getUri();
            } else {
                if (response.isSuccess()) {
                    LogUtils.logError("Dialog", "Response to INVITE 2xx, don't contain Contact! (used invite request url)");
                }
                Transaction transaction = initialTransaction;
                if (transaction == null) {
                    throw new IllegalStateException("setClientDialogEnv: initial transaction is null");
                }
                remoteTarget = transaction.getRequest().getUri();
            }
            if (createId) {
                setRemoteParameters(response.getTo().getParameters());
                dialogId = new DialogId(response, true);
                if (managedByManager) {
                    if (defaultOnlyIfRemoteTag) {
                        if (dialogId.getRemoteTag() != null) {
                            DialogManager.add(this, dialogId);
                        }
                    } else {
                        DialogManager.add(this, dialogId);
                    }
                }
            }
        } catch (TransportException e) {
            LogUtils.logWarnException("Dialog", "setClientDialogId", e);
        }
    }

    /**
     * Closing a server INVITE or re-INVITE. While PROCEEDING, goneCode is sent with our local tag;
     * if this was the initial INVITE the dialog ends and is deregistered. Once the transaction is
     * TERMINATED a BYE is sent. Other states send nothing.
     */
    private void closeServerTransaction(ServerInviteTransaction transaction) {
        if (transaction.getState() == TransactionState.PROCEEDING) {
            try {
                SipRequest request = transaction.getRequest();
                String localTag = dialogId != null ? dialogId.getLocalTag() : null;
                transaction.sendResponse(MessageFactory.createResponse(request, goneCode, null, localTag));
                if (transaction == initialTransaction) {
                    setState(DialogState.TERMINATED, StateChangeReason.SEND_NON_OK);
                    if (managedByManager) {
                        DialogManager.remove(this);
                    }
                }
                if (closeCallbackPending) {
                    closeCallbackPending = false;
                    openCallbacks.onClosed(this, StateChangeReason.SEND_NON_OK, null);
                }
            } catch (TransportException e) {
                LogUtils.logWarnException("Dialog", "Can't send 'Gone' response", e);
            }
        } else if (transaction.getState() == TransactionState.TERMINATED) {
            sendBye();
        }
    }

    /**
     * Same as setRemoteParameters for our own From/To parameters: the "tag" key is removed from
     * the map.
     */
    private void setLocalParameters(Map parameters) {
        localFromParams = parameters;
        if (localFromParams != null) {
            localFromParams.remove("tag");
        }
    }

    /**
     * Null-safe string equality; two nulls count as equal.
     */
    private static boolean equalsOrNull(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Re-INVITEs and their 2xx repeat the Allow list from the start of the dialog: the client's
     * initial INVITE, or the server's final response. When no source exists (transaction released,
     * no final response, no Allow headers) the default list from addAllowHeaders is used.
     */
    private void copyAllowHeaders(SipMessage message) throws TransportException {
        AllowHeader[] allowHeaders;
        if (initialTransaction == null) {
            allowHeaders = new AllowHeader[0];
        } else {
            SipMessage initialMessage;
            if (client) {
                initialMessage = initialTransaction.getRequest();
            } else {
                initialMessage = ((ServerInviteTransaction) initialTransaction).getFinalResponse();
            }
            if (initialMessage == null) {
                allowHeaders = new AllowHeader[0];
            } else {
                allowHeaders = initialMessage.getAllowHeaders();
            }
        }
        if (allowHeaders.length != 0) {
            message.setAllowHeaders(allowHeaders);
        } else {
            LogUtils.logWarn("Dialog", "no initial Allow, so use default");
            addAllowHeaders(message, false);
        }
    }

    /**
     * A BYE always ends the dialog and returns true. A new transaction is answered 200 OK after
     * the state change. A BYE whose transaction id already exists is not answered again, and it is
     * ignored entirely if the dialog is already TERMINATED. onClosed fires unless the application
     * closed the dialog without asking for notification.
     */
    private boolean incomingBye(SipRequest request, TransportInfo target) throws TransportException {
        ServerTransaction transaction = new ServerTransaction(request, target, null);
        if (TransactionRegistry.find(transaction) != null) {
            LogUtils.logError("Dialog", "incomingBYE: transaction with such id, already exists:" + transaction);
            if (state == DialogState.TERMINATED) {
                return true;
            }
            setState(DialogState.TERMINATED, StateChangeReason.RECEIVE_BYE);
        } else {
            setState(DialogState.TERMINATED, StateChangeReason.RECEIVE_BYE);
            CallEndReason ok = MessageFactory.createResponse(request, 200, "OK", null);
            try {
                transaction.sendResponse(ok);
            } catch (Throwable e) {
                LogUtils.logWarnException("Dialog", "Cannot send OK to BYE", e);
            }
        }
        if (managedByManager) {
            DialogManager.remove(this);
        }
        if (!closeCalled || closeCallbackPending) {
            closeCallbackPending = false;
            openCallbacks.onClosed(this, StateChangeReason.RECEIVE_BYE, request);
        }
        return true;
    }

    /**
     * Client-only ACK builder; requires the initial transaction and at least one final response.
     */
    private SipRequest buildAck(byte[] body, String contentType) throws TransportException {
        if (!client) {
            throw new TransportException("Call buildACK() for non-client dialog");
        }
        InviteClientTransaction transaction = (InviteClientTransaction) initialTransaction;
        if (transaction == null) {
            throw new TransportException("Call buildACK() only after receiving 2xx");
        }
        if (transaction.getFinalResponses().length == 0) {
            throw new TransportException("Can't build ACK there isn't final responses");
        }
        return createAck(body, contentType, transaction);
    }

    /**
     * Sends the ACK for a 2xx to the initial INVITE. A caller-supplied ACK must be method ACK and
     * must carry a To tag that matches one of the received final responses, so each forked 2xx can
     * be acknowledged. A missing Via is cloned from the INVITE with a fresh branch. State turns
     * OPEN before sending, and the ACK is stored for resending.
     */
    private void sendAckRequest(SipRequest ack) throws TransportException {
        if (!client) {
            throw new TransportException("Let call sendACK() only for client dialog");
        }
        InviteClientTransaction transaction = (InviteClientTransaction) initialTransaction;
        if (transaction == null) {
            throw new TransportException("Let call sendACK() only after receiving 2xx");
        }
        if (state != DialogState.OPENING && state != DialogState.EARLY) {
            throw new TransportException("sendACK works only in OPENING/EARLY state");
        }
        if (transaction.getState() != TransactionState.TERMINATED) {
            throw new TransportException("illegal client transaction state:" + transaction);
        }
        if (ack != null) {
            saveLocalBody(ack);
        }
        SipRequest invite = transaction.getRequest();
        if (ack == null) {
            ack = buildAck(null, null);
        } else {
            if (!ack.getMethod().equals("ACK")) {
                throw new TransportException("sendACK can send only method ACK !");
            }
            String toTag = ack.getTo().getParameter("tag");
            if (transaction.getFinalResponse(toTag) == null) {
                throw new TransportException("ACK for no-existed OK with tag=" + toTag);
            }
            ack.unfreeze();
            if (!ack.hasViaHeader()) {
                ViaHeader via = (ViaHeader) invite.getTopVia().clone();
                via.setParameter("branch", TransportManager.generateBranch((InetAddress) null));
                ack.setHeader(via);
            }
        }
        fillAckRoute(ack, invite);
        if (ack.hasBody()) {
            saveLocalBody(ack);
        }
        // The next hop is the first route when a route set exists. The transport the INVITE used
        // is preferred, otherwise the first usable one.
        SipUriBuilder nextHop = routeSet == null ? remoteTarget : routeSet[0].getAddress().getUri();
        TransportInfo target;
        if (forcedListenPoint == null) {
            target = TransportManager.resolve(transportHint, nextHop);
            target.setListenPoints(listenPoints);
            if (!target.selectTransport(transaction.getTarget().getCurrentTransport())) {
                target.selectFirstUsable();
            }
        } else {
            target = forcedListenPoint;
        }
        // A globally forced route is put on top and overrides the resolved target.
        if (ForcedRoute.isSet()) {
            RouteHeader route = ForcedRoute.getRoute();
            ack.addHeader(route, true);
            target = TransportManager.resolve(transportHint, route.getAddress().getUri());
            if (!target.selectTransport(transaction.getTarget().getCurrentTransport())) {
                target.selectFirstUsable();
            }
        }
        if (target.requiresCompactForm() || Transaction.isCompactFormForced()) {
            ack.useCompactForm();
        }
        if (marked) {
            EncryptionUtils.encrypt(ack);
        }
        target.setPayload(this);
        setState(DialogState.OPEN, StateChangeReason.SEND_ACK);
        // Stored so that a retransmitted 2xx (handled in the response branch of onRequest) can be
        // answered without rebuilding the ACK.
        ackRetransmitter.store(ack, target);
        TransportManager.sendMessage(ack, target, 2);
        if (releaseTransactionAfterAck) {
            if (LogUtils.isLoggable(3)) {
                LogUtils.logDebug("Dialog", "Released initial (client) transaction " + toString());
            }
            initialTransaction = null;
        }
    }

    /**
     * Handles an in-dialog INVITE and always returns true. Three outcomes are possible. A CSeq not
     * above that of an existing server re-INVITE is treated as a retransmission. A request
     * arriving while our own INVITE exchange is pending is retried after 330 ms. Otherwise a new
     * server transaction is created; outside OPEN it gets 481 (terminated) or 491.
     */
    private boolean incomingReinvite(SipRequest request, TransportInfo target) throws TransportException {
        Transaction transaction = reinviteTransaction;
        long cseq = request.getCSeq().getSequenceNumber();
        if (transaction != null && transaction.isServer() && cseq <= transaction.getRequest().getCSeq().getSequenceNumber()) {
            LogUtils.logDebug("Dialog", "Retransmission of incoming reINVITE, ignored CSeq=" + cseq);
        } else if (state != DialogState.OPENING && state != DialogState.EARLY && state != DialogState.MODIFYING || reinviteQueued) {
            ServerInviteTransaction serverTransaction = new ServerInviteTransaction(request, target);
            if (TransactionRegistry.find(serverTransaction) != null) {
                LogUtils.logError("Dialog", "Create server reInvite transaction - transaction with such id already exists:" + serverTransaction);
            } else {
                lastReceivedInviteCSeq = cseq;
                serverTransaction.setCallbacks(this);
                if (state != DialogState.OPEN) {
                    LogUtils.logDebug("Dialog", "incoming reINVITE in state:" + state.name() + " - send 491 Request pending");
                    try {
                        CallEndReason response;
                        if (state == DialogState.TERMINATED) {
                            response = MessageFactory.createResponse(request, 481, "Call Does Not Exist", null);
                            response.setHeader(new WarningHeader(399, "mv", "dialog is terminated"));
                        } else {
                            response = MessageFactory.createResponse(request, 491, "Request Pending", null);
                        }
                        serverTransaction.sendResponse(response);
                    } catch (TransportException e) {
                        LogUtils.logWarnException("Dialog", "Can't send 491 (Request pending) to reinvite", e);
                    }
                } else {
                    reinviteTransaction = serverTransaction;
                    setState(DialogState.MODIFYING, StateChangeReason.RECEIVE_REINV);
                    try {
                        ContactHeader contact = request.getContact();
                        if (contact != null && !remoteTargetLocked) {
                            remoteTarget = contact.getAddress().getUri();
                        }
                    } catch (TransportException e) {
                        LogUtils.logWarnException("Dialog", "Can't update remoteTarget using incoming ReInvite", e);
                    }
                    LogUtils.logDebug("Dialog", "incoming reinvite, callback reinviteRequest");
                    // The callback runs before saveRemoteBody, so during it remoteBody still holds
                    // the previous offer; the new one is in the request.
                    openCallbacks.reinviteRequest(this, true, request);
                    saveRemoteBody(request);
                }
            }
        } else {
            // the initial INVITE or a previous reINVITE is still pending: try again later
            reinviteQueued = true;
            Scheduler.schedule(new ReinviteRetryJob(this, request, target), 330L);
        }
        return true;
    }

    /**
     * Handles an incoming UPDATE and always returns true. A known transaction absorbs
     * retransmissions. Without local UPDATE support the answer is 488; in TERMINATED it is 481.
     * While an earlier UPDATE is below COMPLETED, the answer is 500 with a random Retry-After if
     * that UPDATE was received, or 491 if it was sent. During a re-INVITE the answer is also 491.
     */
    private boolean incomingUpdate(SipRequest request, TransportInfo target) throws TransportException {
        ServerTransaction transaction = new ServerTransaction(request, target, defaultTransactionCallbacks);
        Transaction existing = TransactionRegistry.find(transaction);
        if (existing != null) {
            existing.processIncoming(request, target);
        } else if (!updateSupported) {
            try {
                transaction.sendResponse(MessageFactory.createResponse(request, 488));
            } catch (TransportException e) {
                LogUtils.logWarnException("Dialog", "Can't sent 488 for UPDATE", e);
            }
        } else if (state == DialogState.TERMINATED) {
            try {
                CallEndReason response = MessageFactory.createResponse(request, 481, "Call Does Not Exist", null);
                response.setHeader(new WarningHeader(399, "mv", "dialog is terminated"));
                transaction.sendResponse(response);
            } catch (TransportException e) {
                LogUtils.logWarnException("Dialog", "Can't send 481 for UPDATE", e);
            }
        } else if (updateTransaction != null && updateTransaction.getState().ordinal() < TransactionState.COMPLETED.ordinal()) {
            try {
                CallEndReason response;
                if (updateTransaction.isServer()) {
                    response = MessageFactory.createResponse(request, 500);
                    response.setHeader(new WarningHeader(399, "mv", "received new UPDATE, before we answer to previous one"));
                    long retryAfter = MessageFactory.randomRetryAfter();
                    response.setHeader(new RetryAfterHeader(retryAfter));
                } else {
                    response = MessageFactory.createResponse(request, 491);
                    response.setHeader(new WarningHeader(399, "mv", "received new UPDATE, before receive answer to sent previous one"));
                }
                transaction.sendResponse(response);
            } catch (TransportException e) {
                LogUtils.logWarnException("Dialog", "Exception send response, when previous UPDATE isn't completed", e);
            }
        } else {
            // Stored even when refused with 491, so that a following UPDATE is judged against this
            // one.
            updateTransaction = transaction;
            if (state == DialogState.MODIFYING) {
                try {
                    CallEndReason response = MessageFactory.createResponse(request, 491);
                    response.setHeader(new WarningHeader(399, "mv", "received UPDATE during reINVITing"));
                    transaction.sendResponse(response);
                } catch (TransportException e) {
                    LogUtils.logWarnException("Dialog", "Can't send UPDATE response during reinviting", e);
                }
            } else {
                updateTransaction = transaction;
                try {
                    ContactHeader contact = request.getContact();
                    if (contact != null && !remoteTargetLocked) {
                        remoteTarget = contact.getAddress().getUri();
                    }
                } catch (TransportException e) {
                    LogUtils.logWarnException("Dialog", "Can't update remoteTarget using incoming UPDATE", e);
                }
                LogUtils.logDebug("Dialog", "incoming UPDATE, callback reinviteRequest");
                openCallbacks.reinviteRequest(this, false, request);
                saveRemoteBody(request);
            }
        }
        return true;
    }

    public static boolean isDefaultSessionTimerEnabled() {
        return defaultSessionTimerEnabled;
    }

    public static void disableDefaultSessionTimer() {
        defaultSessionTimerEnabled = false;
    }

    /** The Session-Expires (seconds) that new dialogs ask for. */
    public static void setDefaultSessionExpires(int expires) {
        // 0 means new client INVITEs carry only Supported: timer without Session-Expires, and a
        // server answering a request without Session-Expires starts no timer.
        defaultSessionExpires = expires;
    }

    public static void resetDefaultSessionExpires() {
        defaultSessionExpires = 0;
    }

    public static int getDefaultMinSe() {
        return defaultMinSe;
    }

    /**
     * With 0, a useMinSe dialog adds no Min-SE, and a received Min-SE is never raised to a local
     * floor.
     */
    public static void resetDefaultMinSe() {
        defaultMinSe = 0;
    }

    public static void disableDefaultUseMinSe() {
        defaultUseMinSe = false;
    }

    public static void disableDefaultRefresherFalse() {
        defaultRefresherFalse = false;
    }

    public static void disableDefaultRefresherDefault() {
        defaultRefresherDefault = false;
    }

    public static void enableDefaultUpdateSupported() {
        defaultUpdateSupported = true;
    }

    public static boolean isDefaultUpdateSupported() {
        return defaultUpdateSupported;
    }

    public static boolean isDefaultRequire100rel() {
        return defaultRequire100rel;
    }

    public static boolean isUseTagForDialogId() {
        return useTagForDialogId;
    }

    /**
     * Returns an empty dialog; initClientDialog must run before it can be used.
     */
    public static Dialog2 newInstance() {
        return new Dialog2();
    }

    /**
     * Builds a one-line debug summary: client or server, dialog id, state with ' ' when isActive()
     * or '*' otherwise, closeReason, transaction state while pending, listen points and age.
     * createdTime above 10^12 is taken as an epoch-millisecond stamp and subtracted from now; a
     * smaller value is used directly. For example, 45000 prints age=45.
     */
    public final String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(client ? "Client dialog: " : "Server dialog: ");
        buffer.append(dialogId != null ? dialogId : createDialogIdFromTransaction());
        buffer.append(" [");
        buffer.append(state.name());
        buffer.append(isActive() ? ' ' : '*');
        buffer.append(' ').append(closeReason).append("]");
        if (closeCalled) {
            buffer.append(" closeCalled ");
        }
        try {
            if (state != DialogState.OPENING && state != DialogState.EARLY) {
                if (state == DialogState.MODIFYING) {
                    buffer.append(" modifying ");
                    Transaction transaction = reinviteTransaction;
                    if (transaction != null) {
                        buffer.append(transaction.isClient() ? "client " : "server ");
                        buffer.append(transaction.getState().name());
                    }
                }
            } else {
                buffer.append(state == DialogState.OPENING ? " opening" : " early");
                buffer.append(client ? " client " : " server ");
                Transaction transaction = initialTransaction;
                if (transaction != null) {
                    buffer.append(transaction.getState().name());
                }
            }
        } catch (Throwable e) {}
        buffer.append(" lps=[");
        for (ListenEndpoint listenPoint : listenPoints) {
            buffer.append(listenPoint).append(" ");
        }
        buffer.append("]");
        StringBuilder builder = new StringBuilder();
        long ageSeconds = (createdTime > 1000000000000L ? (int) (System.currentTimeMillis() - createdTime) : (int) createdTime) / 1000;
        builder.append(" age=").append(ageSeconds);
        if (log != null && log.length() > 0) {
            builder.append("\nlog:").append(log.toString());
        }
        return buffer.append(builder.toString()).toString();
    }

    public final boolean isServer() {
        return !client;
    }

    public final boolean isClient() {
        return client;
    }

    /**
     * Sends one session refresh. Returns false only when a retry later makes sense (MODIFYING, or
     * a send failure); TERMINATED returns true because nothing is left to refresh. UPDATE is used
     * when both sides support it; otherwise a re-INVITE resends the last local body.
     */
    final boolean sessionTimerStartRefresher() {
        boolean started;
        if (state == DialogState.TERMINATED) {
            LogUtils.logDebug("Dialog", "sessionTimerStartRefresher: state TERMINATED");
            started = true;
        } else if (state == DialogState.MODIFYING) {
            LogUtils.logDebug("Dialog", "sessionTimerStartRefresher: state MODIFYING, try again later");
            started = false;
        } else {
            try {
                ClientTransaction transaction;
                if (updateSupported && updateAllowed) {
                    byte[] body = localBody;
                    String contentType = localContentType;
                    SipRequest update = new SipRequest();
                    update.setMethod("UPDATE");
                    if (sessionTimerEnabled) {
                        if (minSeValue == 0 && useMinSe) {
                            minSeValue = minSe;
                        }
                        // As the request sender, a refreshing side marks the UAS as not the
                        // refresher (FALSE) and a non-refreshing side marks it TRUE, keeping the
                        // same side as refresher.
                        addSessionTimerHeaders(update, sessionExpires, sessionRefresher ? Boolean.FALSE : Boolean.TRUE, minSeValue);
                    }
                    if (body != null) {
                        update.setBody(body, contentType);
                    }
                    if (state != DialogState.OPEN && state != DialogState.EARLY) {
                        throw new TransportException("Can't send update in state:" + state.name());
                    }
                    if (updateTransaction != null && updateTransaction.getState().ordinal() < TransactionState.COMPLETED.ordinal()) {
                        throw new TransportException("Previous UPDATE isn't completed");
                    }
                    saveLocalBody(update);
                    transactionManager.reset();
                    if (marked) {
                        EncryptionUtils.encrypt(update);
                    }
                    if (updateCallbacks == null) {
                        updateCallbacks = new UpdateCallbacks(this);
                    }
                    updateTransaction = createClientTransaction(update, updateCallbacks, false, null);
                    transaction = (ClientTransaction) updateTransaction;
                } else {
                    transaction = sendReinvite(localBody, localContentType);
                }
                // Recorded before start so that the response can be matched in onResponse
                // (auto-ACK for re-INVITE, glare handling for 491).
                sessionRefreshCSeq = transaction.getRequest().getCSeq().getSequenceNumber();
                transaction.start();
                started = true;
            } catch (TransportException e) {
                LogUtils.logWarnException("Dialog", "sessionTimerStartRefresher", e);
                started = false;
            }
        }
        return started;
    }

    /**
     * Called when the session interval expires without a refresh. close(true) sends BYE or CANCEL
     * as the state requires and requests an onClosed callback.
     */
    final void sessionTimeout() {
        LogUtils.logInfo("Dialog", "Session timeout - close dialog:" + dialogId);
        close(true);
    }

    public final void resetAuthentication() {
        transactionManager.reset();
    }

    /**
     * Delegates to transactionManager with the dialog's authCallbacks; callers treat a null result
     * as "no retry possible".
     */
    public final SipRequest createAuthorizedRequest(SipRequest request, CallEndReason response) throws TransportException {
        return transactionManager.createAuthorizedRequest(request, 0L, response, authCallbacks);
    }

    /**
     * Public variant that fills the request from dialog state and creates a standalone
     * transaction.
     */
    public final ClientTransaction createClientTransaction(SipRequest request, TransactionCallbacks callbacks, Object applicationData) throws TransportException {
        return createClientTransaction(request, callbacks, true, applicationData);
    }

    /**
     * Stored as a short; for example 486 sends Busy Here instead of the default 410 when close()
     * rejects a pending INVITE.
     */
    public final void setGoneCode(int code) {
        goneCode = (short) code;
    }

    public final void setPrackHandler(CallFilterItem prackHandler) {
        this.prackHandler = prackHandler;
    }

    public final void setServerReferCallbacks(ServerReferCallbacks callbacks) {
        serverReferCallbacks = callbacks;
    }

    public final void setClientDialogCallbacks(ClientDialogCallbacks callbacks) {
        clientCallbacks = callbacks;
    }

    public final void setClientReferCallbacks(ClientReferCallbacks referCallbacks) {
        this.referCallbacks = referCallbacks;
    }

    public final void setOpenDialogCallbacks(OpenDialogCallbacks openCallbacks) {
        this.openCallbacks = openCallbacks;
    }

    public final void setAuthCallbacks(AuthCallbacks authCallbacks) {
        this.authCallbacks = authCallbacks;
    }

    /**
     * Entry point for in-dialog messages passed by the transport. Requests are dispatched by
     * method when their bit in allowedMethods is set. Responses reaching here are answered by
     * resending a stored ACK. Anything left unhandled goes to onUnhandledMessage unless the dialog
     * is TERMINATED.
     */
    @Override
    public final synchronized void onRequest(SipMessage message, TransportInfo target) throws TransportException {
        boolean handled;
        if (message.isRequest()) {
            SipRequest request = (SipRequest) message;
            // Keeps the highest CSeq seen, so out-of-order arrival never lowers it.
            lastReceivedCSeq = Math.max(lastReceivedCSeq, request.getCSeq().getSequenceNumber());
            String method = request.getMethod();
            if (method.equals("BYE") && isMethodAllowed((short) 8)) {
                handled = incomingBye(request, target);
            } else if (method.equals("INVITE") && isMethodAllowed((short) 1)) {
                long cseq = request.getCSeq().getSequenceNumber();
                Transaction initial;
                // On a server dialog, an INVITE with the initial CSeq is either a retransmission
                // or the same request re-sent through a new transaction. It is never treated as a
                // re-INVITE.
                if (isServer() && (initial = initialTransaction) != null && initial.getRequest().getCSeq().getSequenceNumber() == cseq) {
                    ServerInviteTransaction transaction = (ServerInviteTransaction) initialTransaction;
                    if (transaction == null) {
                        LogUtils.logDebug("Dialog", "incomingInitialINVITE: ignored because initialTransaction is null");
                    } else {
                        SipRequest initialRequest = transaction.getRequest();
                        boolean retransmission = false;
                        // Retransmission means same Call-ID, CSeq, tags and method, plus the same
                        // top Via host (case-insensitive), port and branch, and the same request
                        // URI by uriKey.
                        if (initialRequest.getCallId().equals(request.getCallId())
                                && initialRequest.getCSeq().getSequenceNumber() == request.getCSeq().getSequenceNumber()
                                && equalsOrNull(initialRequest.getFrom().getParameter("tag"), request.getFrom().getParameter("tag"))
                                && equalsOrNull(initialRequest.getTo().getParameter("tag"), request.getTo().getParameter("tag"))
                                && initialRequest.getMethod().equals(request.getMethod())) {
                            ViaHeader initialVia = initialRequest.getTopVia();
                            ViaHeader via = request.getTopVia();
                            if (initialVia.getHost().toLowerCase().equals(via.getHost().toLowerCase()) && initialVia.getPort() == via.getPort()
                                    && equalsOrNull(initialVia.getParameter("branch"), via.getParameter("branch"))
                                    && uriKey(initialRequest.getUri()).equals(uriKey(request.getUri()))) {
                                retransmission = true;
                            }
                        }
                        if (retransmission) {
                            LogUtils.logDebug("Dialog", "incomingInitialINVITE: retransmission ignored");
                        } else if (transaction.getFinalResponse() == null) {
                            LogUtils.logDebug("Dialog",
                                    "incomingInitialINVITE: retransmission ignored, because final response doesn't send");
                        } else {
                            // Same request, new transaction id. The stored final response is
                            // resent with the new Via headers, and datagram retransmission
                            // restarts with a count of 9.
                            LogUtils.logDebug("Dialog",
                                    "incomingInitialINVITE: the same Call-ID/CSeq as was in initial INVITE, but different transactionId");
                            cancelTransmissionJob();
                            CallEndReason response = transaction.getFinalResponse();
                            TransportInfo responseTarget = transaction.getResponseTarget();
                            response.unfreeze();
                            response.setViaHeaders(request.getViaHeaders());
                            TransportManager.sendWithFallback(response, transaction.getTarget(), responseTarget);
                            if (responseTarget.isDatagram()) {
                                startTransmissionJob(response, responseTarget, 9);
                            }
                        }
                    }
                    handled = true;
                } else {
                    // A client dialog receiving its own pending INVITE back indicates a routing
                    // loop, so the message is rejected with an exception.
                    if (client && (state == DialogState.OPENING || state == DialogState.EARLY)) {
                        Transaction initialClient = initialTransaction;
                        if (initialClient != null && initialClient.getRequest().getCSeq().getSequenceNumber() == cseq) {
                            throw new TransportException("INVITE send by client dialog returns to the same dialog:" + toString() + "\n"
                                    + request.toString());
                        }
                    }
                    handled = incomingReinvite(request, target);
                }
            } else if (method.equals("ACK") && isMethodAllowed((short) 4)) {
                long cseq = request.getCSeq().getSequenceNumber();
                // ACKs whose CSeq is not that of the last INVITE accepted are dropped but counted
                // as handled.
                if (cseq != lastReceivedInviteCSeq) {
                    if (LogUtils.isLoggable(5)) {
                        LogUtils.logWarn("Dialog", "No (RE)INVITE for incoming ACK CSeq=" + cseq + " lastReceivedInviteCSeq=" + lastReceivedInviteCSeq);
                    }
                    handled = true;
                } else {
                    // An ACK to our 2xx completes a server dialog: retransmission and the 32 s
                    // timeout stop. If close() was called meanwhile, the dialog goes OPEN only
                    // long enough for sendBye to accept it and is then terminated.
                    if (isServer() && (state == DialogState.OPENING || state == DialogState.EARLY)) {
                        cancelTransmissionJob();
                        cancelDialogTimeoutJob();
                        if (!closeCalled) {
                            setState(DialogState.OPEN, StateChangeReason.RECEIVE_ACK);
                            serverCallbacks.onAck(this, request);
                            saveRemoteBody(request);
                        } else {
                            setState(DialogState.OPEN, StateChangeReason.RECEIVE_ACK);
                            sendBye();
                            setState(DialogState.TERMINATED, StateChangeReason.CALLED_CLOSE);
                            if (managedByManager) {
                                DialogManager.remove(this);
                            }
                        }
                    } else if (state == DialogState.MODIFYING) {
                        cancelTransmissionJob();
                        cancelDialogTimeoutJob();
                        setState(DialogState.OPEN, StateChangeReason.RECEIVE_REINV_ACK);
                        openCallbacks.onReinviteAck(this, request);
                        saveRemoteBody(request);
                    } else if (LogUtils.isLoggable(5)) {
                        LogUtils.logWarn("Dialog", "ACK retransmission ignored");
                    }
                    handled = true;
                }
            } else if (method.equals("CANCEL") && isMethodAllowed((short) 16)) {
                // A CANCEL inside an established dialog is answered 200 but cancels nothing.
                CallEndReason response = MessageFactory.createResponse(request, 200, "OK", null);
                response.setViaHeaders(request.getViaHeaders());
                if (target.requiresCompactForm() || Transaction.isCompactFormForced()) {
                    response.useCompactForm();
                }
                TransportManager.sendWithFallback(response, target, TransportManager.resolveResponseTransport(request, target));
                LogUtils.logDebug("Dialog", "incoming withing dialog cancel - ignored (it's too late)");
                handled = true;
            } else if (method.equals("NOTIFY") && isMethodAllowed((short) 64)) {
                // Only NOTIFY with Event "refer" is handled, and only when client refer callbacks
                // exist; a new one is registered and passed on with the default server callbacks
                // attached.
                if (!"refer".equalsIgnoreCase(request.getEvent().getEventType()) || referCallbacks == null) {
                    handled = false;
                } else {
                    ServerTransaction transaction = new ServerTransaction(request, target, null);
                    Transaction existing = TransactionRegistry.find(transaction);
                    if (existing != null) {
                        LogUtils.logDebug("Dialog", "notify eaten by existen transaction");
                        existing.processIncoming(request, target);
                    } else {
                        LogUtils.logDebug("Dialog", "created new notify server transaction:" + transaction);
                        transaction.setCallbacks(defaultTransactionCallbacks);
                        ReferHelper.register(request);
                        referCallbacks.onNotify(transaction);
                    }
                    handled = true;
                }
            } else if (method.equals("SUBSCRIBE") && isMethodAllowed((short) 64)) {
                // SUBSCRIBE for the refer event is always answered 200. Expires: 0 is treated as
                // unsubscribe. A missing Expires header or any other value just keeps the
                // subscription.
                if (!"refer".equalsIgnoreCase(request.getEvent().getEventType()) || serverReferCallbacks == null) {
                    handled = false;
                } else {
                    ServerTransaction transaction = new ServerTransaction(request, target, null);
                    Transaction existing = TransactionRegistry.find(transaction);
                    if (existing != null) {
                        LogUtils.logDebug("Dialog", "subscribe refer eaten by existen transaction");
                        existing.processIncoming(request, target);
                        handled = true;
                    } else {
                        LogUtils.logDebug("Dialog", "created new subscribe refer server transaction:" + transaction);
                        transaction.setCallbacks(this);
                        transaction.sendResponse(MessageFactory.createResponse(request, 200, "OK", null));
                        ExpiresHeader expires = request.getExpires();
                        if (expires == null || expires.getDeltaSeconds() != 0L) {
                            handled = true;
                        } else {
                            ReferHelper.register(request);
                            serverReferCallbacks.onUnsubscribe();
                            handled = true;
                        }
                    }
                }
            } else if (method.equals("REFER") && isMethodAllowed((short) 64)) {
                if (serverReferCallbacks != null) {
                    ServerTransaction transaction = new ServerTransaction(request, target, null);
                    Transaction existing = TransactionRegistry.find(transaction);
                    if (existing != null) {
                        existing.processIncoming(request, target);
                    } else {
                        ReferHelper.register(transaction);
                        serverReferCallbacks.onRefer(transaction);
                    }
                    handled = true;
                } else {
                    handled = false;
                }
            } else if (method.equals("PRACK") && isMethodAllowed((short) 32)) {
                // The PRACK's RAck response number selects the pending reliable provisional whose
                // retransmission is cancelled; the PRACK is then answered 200 OK.
                if (prackHandler != null) {
                    ServerTransaction transaction = new ServerTransaction(request, target, this);
                    PrackHolder holder = attachedObject instanceof PrackHolder ? (PrackHolder) attachedObject : null;
                    if (holder != null) {
                        PendingPrack pending = holder.find(request.getRAck().getResponseNumber());
                        if (pending != null) {
                            Scheduler.cancel(pending);
                        }
                    }
                    CallEndReason response = MessageFactory.createResponse(request, 200, "OK", null);
                    prackHandler.onPrack();
                    transaction.sendResponse(response);
                    handled = true;
                } else {
                    handled = false;
                }
            } else if (method.equals("UPDATE") && isMethodAllowed((short) 2)) {
                handled = incomingUpdate(request, target);
            } else {
                handled = false;
            }
        } else {
            // A response to INVITE arriving outside its finished transaction is a retransmitted
            // 2xx; the stored ACK for that CSeq is resent. Responses to other methods are only
            // logged.
            CallEndReason response = (CallEndReason) message;
            CSeqHeader cseq = response.getCSeq();
            String method = cseq.getMethod();
            if (!method.equals("INVITE")) {
                LogUtils.logDebug("Dialog", "response within dialog to method: " + method + " (ignored)");
            } else {
                long sequenceNumber = cseq.getSequenceNumber();
                boolean resent = ackRetransmitter.resend(sequenceNumber);
                if (LogUtils.isLoggable(3)) {
                    LogUtils.logDebug("Dialog",
                            new StringBuilder("response to INVITE within dialog ").append(response.toString())
                            .append(resent ? " ACK resend" : " No ACK to resend !").toString());
                }
            }
            handled = true;
        }
        if (!handled && state != DialogState.TERMINATED) {
            openCallbacks.onUnhandledMessage(message, target);
        }
    }

    public final void setByeRequest(SipRequest request) {
        byeRequest = request;
    }

    /**
     * The application's way to answer the initial INVITE while OPENING or EARLY. Provisional
     * responses may create the early dialog and may be sent reliably. A non-2xx final response
     * ends the dialog. A 2xx sets up routing, Contact and the session timer, then waits up to 32 s
     * for the ACK.
     */
    public final void sendResponse(CallEndReason response) throws TransportException {
        if (state != DialogState.OPENING && state != DialogState.EARLY) {
            throw new TransportException("Can't send response in dialog state: " + state.name());
        }
        if (!isServer()) {
            throw new TransportException("Can't send response, dialog did not open as server");
        }
        ServerInviteTransaction transaction = (ServerInviteTransaction) initialTransaction;
        if (transaction == null) {
            throw new TransportException("Can't send response, initial transaction is null");
        }
        ListenEndpoint listenPoint = transaction.getTarget().getCurrentListenPoint();
        int statusCode = response.getStatusCode();
        boolean newLocalTag;
        // True the first time a response carries a To tag while dialogId has none;
        // setServerDialogEnv then rebuilds and registers the id with that tag.
        if (!dialogId.hasLocalTag() && response.getTo().hasParameter("tag")) {
            newLocalTag = true;
        } else {
            newLocalTag = false;
        }
        if (statusCode < 200) {
            if (statusCode >= 100) {
                if (!response.hasAllowHeaders() && updateSupported) {
                    addAllowHeaders(response, true);
                }
                // The first provisional response above 100 moves OPENING to EARLY; 100 Trying
                // never creates the early dialog.
                if (state == DialogState.OPENING && statusCode > 100) {
                    setServerDialogEnv(response, newLocalTag);
                    saveLocalBody(response);
                    setState(DialogState.EARLY, StateChangeReason.SEND_1XX);
                } else if (newLocalTag) {
                    setServerDialogEnv(response, true);
                    saveLocalBody(response);
                }
                // 183 always, and other 1xx above 100 only with Require: 100rel, are candidates
                // for reliable sending, which needs a Contact.
                if (statusCode == 183 || statusCode > 100 && RequireHeader.contains(response.getRequireHeaders(), "100rel")) {
                    if (!response.hasContact()) {
                        setContact(response, listenPoint, false);
                    }
                    SipMessage request = transaction.getRequest();
                    // Reliable sending is used only when the INVITE supports 100rel (or PrackUtils
                    // deems it reliable) and a PrackHolder is, or can be, attached. In that case
                    // PrackUtils sends the response and the transaction's own send is skipped.
                    boolean reliable = SupportedHeader.contains(request.getSupportedHeaders(), "100rel") || PrackUtils.isReliable(request);
                    if (attachedObject == null && prackHandler != null && reliable) {
                        attachedObject = new PrackHolder();
                    }
                    if (attachedObject instanceof PrackHolder) {
                        boolean prackAllowed = AllowHeader.contains(response.getAllowHeaders(), "PRACK");
                        if (!response.hasAllowHeaders()) {
                            addAllowHeaders(response, true);
                        }
                        if (!prackAllowed) {
                            response.addHeader(new AllowHeader("PRACK"), false);
                        }
                        PrackUtils.sendReliable(this, response);
                        return;
                    }
                }
            }
            transaction.sendResponse(response);
        } else {
            // Record-Route from the INVITE is mirrored into every final response.
            response.unfreeze();
            response.setRecordRoutes(transaction.getRequest().getRecordRoutes());
            if (!response.isSuccess()) {
                // The dialog is terminated and deregistered before the failure response is sent.
                setState(DialogState.TERMINATED, StateChangeReason.SEND_NON_OK);
                if (managedByManager) {
                    DialogManager.remove(this);
                }
                transaction.sendResponse(response);
            } else {
                if (!response.getTo().hasParameter("tag")) {
                    throw new TransportException("UAS opening dialog: 2xx response must have to-tag");
                }
                if (!response.hasAllowHeaders() && updateSupported) {
                    addAllowHeaders(response, false);
                }
                setServerDialogEnv(response, true);
                if (!response.hasContact()) {
                    setContact(response, listenPoint, false);
                }
                saveLocalBody(response);
                if (sessionTimerEnabled) {
                    sessionTimerServerSendOk(transaction.getRequest(), response, true);
                }
                transaction.sendResponse(response);
                TransportInfo responseTarget = transaction.getResponseTarget();
                // Over datagram transports our 2xx is retransmitted up to 11 times until the ACK
                // arrives.
                if (responseTarget.isDatagram()) {
                    responseTarget.setPayload(this);
                    startTransmissionJob(response, responseTarget, 11);
                }
                startDialogTimeoutJob();
                if (releaseTransactionAfterAck) {
                    if (LogUtils.isLoggable(3)) {
                        LogUtils.logDebug("Dialog", "Released initial (server) transaction " + toString());
                    }
                    initialTransaction = null;
                }
            }
        }
    }

    public final void setLocalContact(ContactHeader contact) {
        localContact = contact;
    }

    /**
     * A timeout in the proceeding phase is treated like any response timeout.
     */
    @Override
    public final void onProceedingTimeout(ClientTransaction transaction) {
        onResponseTimeout(transaction);
    }

    /**
     * Handles responses to client transactions, dispatched by CSeq method and dialog state. INVITE
     * responses create or update the dialog, retry after 401/407/422, or end it. re-INVITE
     * responses return to OPEN or end. BYE responses deliver the pending onClosed.
     */
    @Override
    public final void onResponse(ClientTransaction transaction, CallEndReason response, TransportInfo target) {
        // Only the re-INVITE authentication path clears this; it decides whether the retry
        // replaced the failed request.
        boolean retried = true;
        int statusCode = response.getStatusCode();
        String method;
        try {
            method = response.getCSeq().getMethod();
        } catch (Throwable e) {
            LogUtils.logWarnException("Dialog", "can't get response method", e);
            method = null;
        }
        if (LogUtils.isLoggable(3)) {
            LogUtils.logDebug("Dialog", method + " response " + statusCode + " " + toString());
        }
        if ("INVITE".equals(method)) {
            switch (state) {
                // A final response after the dialog already ended only finishes the close: pending
                // onClosed and deregistration.
                case TERMINATED:
                    if (statusCode >= 200) {
                        if (closeCallbackPending) {
                            closeCallbackPending = false;
                            openCallbacks.onClosed(this, closeReason, null);
                        }
                        if (managedByManager) {
                            DialogManager.remove(this);
                        }
                    }
                    break;
                case OPENING:
                case EARLY:
                    {
                        if (statusCode < 200) {
                            if (statusCode > 100) {
                                // The first 1xx above 100 establishes the early dialog and
                                // registers its id.
                                if (state == DialogState.OPENING) {
                                    setClientDialogEnv(response, true);
                                    setState(DialogState.EARLY, StateChangeReason.RECEIVE_1XX);
                                } else {
                                    // A later 1xx whose To tag differs from the stored remote tag
                                    // (for example from another fork) rebuilds and re-registers
                                    // the dialog id.
                                    boolean remoteTagChanged = dialogId == null || !dialogId.hasRemoteTag();
                                    try {
                                        if (dialogId != null && dialogId.hasRemoteTag()) {
                                            remoteTagChanged = !dialogId.getRemoteTag().equals(response.getTo().getParameter("tag"));
                                        }
                                    } catch (TransportException e) {
                                        LogUtils.logWarnException("Dialog", "can't check if remote tag is changed", e);
                                    }
                                    setClientDialogEnv(response, remoteTagChanged);
                                }
                            }
                            if (!closeCalled) {
                                // When autoPrack is on, a reliable provisional not yet
                                // acknowledged gets a PRACK automatically. Failures are only
                                // logged so that the callback still runs.
                                if (autoPrack) {
                                    try {
                                        if (PrackUtils.isReliable(response) && !PrackUtils.isPrackSent(this, response)) {
                                            SipRequest prack = PrackUtils.createPrack(response);
                                            if (prackCallbacks == null) {
                                                prackCallbacks = new PrackCallbacks(this);
                                            }
                                            createClientTransaction(prack, prackCallbacks, null);
                                        }
                                    } catch (Throwable e) {
                                        LogUtils.logWarnException("Dialog", "Can't send (auto) PRACK", e);
                                    }
                                }
                                clientCallbacks.onProvisionalResponse(this, response);
                            }
                            saveRemoteBody(response);
                            break;
                        }
                        if (statusCode < 300) {
                            LogUtils.logDebug("Dialog", "INVITE OK response in opening (2xx)");
                            boolean remoteTagChanged = dialogId == null || !dialogId.hasRemoteTag();
                            try {
                                if (dialogId != null && dialogId.hasRemoteTag()) {
                                    remoteTagChanged = !dialogId.getRemoteTag().equals(response.getTo().getParameter("tag"));
                                }
                            } catch (TransportException e) {
                                LogUtils.logWarnException("Dialog", "can't check if remote tag is changed", e);
                            }
                            setClientDialogEnv(response, remoteTagChanged);
                            if (sessionTimerEnabled) {
                                sessionTimerClientReceiveOk(response);
                            }
                            // After close() a 2xx is still acknowledged and then hung up with BYE,
                            // since the call exists at the remote end.
                            if (!closeCalled) {
                                clientCallbacks.onSuccessResponse(this, response);
                                saveRemoteBody(response);
                                break;
                            }
                            try {
                                sendAckRequest((SipRequest) null);
                                sendBye();
                                setState(DialogState.TERMINATED, StateChangeReason.CALLED_CLOSE);
                                if (managedByManager) {
                                    startAckWaitJob();
                                }
                                break;
                            } catch (TransportException e) {
                                LogUtils.logWarnException("Dialog", "ok after call close(), sending ACK, BYE: ", e);
                                break;
                            }
                        }
                        LogUtils.logDebug("Dialog", "INVITE non OK response in opening (>300)");
                        // Order matters. An authentication retry is tried first, and only with
                        // authCallbacks and no close pending. Then 422 is retried with a larger
                        // Session-Expires. Anything else ends the dialog.
                        if (statusCode != 401 && statusCode != 407 || authCallbacks == null || closeCalled || !retryInitialInvite(transaction, response)) {
                            if (statusCode == 422 && sessionTimerEnabled && retryInitialInvite(transaction, response)) {
                                // The retry used CSeq plus one, so localCSeq is advanced to keep
                                // later in-dialog requests above it.
                                localCSeq += 1L;
                                break;
                            }
                            setState(DialogState.TERMINATED, StateChangeReason.RECEIVE_NON_OK);
                            LogUtils.logDebug("Dialog",
                                    "set State TERMINATED, reason=received response: " + statusCode + " closeCalled=" + closeCalled
                                    + " callback=" + closeCallbackPending);
                            if (!closeCalled || closeCallbackPending) {
                                closeCallbackPending = false;
                                openCallbacks.onClosed(this, StateChangeReason.RECEIVE_NON_OK, response);
                            }
                            if (managedByManager) {
                                DialogManager.remove(this);
                            }
                            break;
                        }
                        localCSeq += 1L;
                        break;
                    }
                case MODIFYING:
                    if (statusCode < 200) {
                        if (!closeCalled) {
                            openCallbacks.onReinviteProvisionalResponse(this, response);
                        }
                        break;
                    }
                    if (statusCode >= 200 && statusCode < 300) {
                        try {
                            ContactHeader contact = response.getContact();
                            if (contact != null && !remoteTargetLocked) {
                                remoteTarget = contact.getAddress().getUri();
                            }
                        } catch (TransportException e) {
                            LogUtils.logWarnException("Dialog", "Can't update remoteTarget using received reInvite response", e);
                        }
                        if (sessionTimerEnabled) {
                            sessionTimerClientReceiveOk(response);
                        }
                        long cseq;
                        try {
                            cseq = response.getCSeq().getSequenceNumber();
                        } catch (TransportException e) {
                            LogUtils.logWarnException("Dialog", "Can't get cseq from reinvite response", e);
                            break;
                        }
                        // The 2xx to our own session refresh is ACKed here and is not reported to
                        // the application.
                        if (sessionRefreshCSeq == cseq && sessionRefresher) {
                            try {
                                sendReinviteAck((byte[]) null, (String) null);
                            } catch (TransportException e) {
                                LogUtils.logError("Dialog", "Can't send ACK, after receiving reinvite OK");
                            }
                        } else if (!closeCalled) {
                            openCallbacks.onReinviteSuccessResponse(this, response);
                        }
                        saveRemoteBody(response);
                        if (closeCalled) {
                            try {
                                sendReinviteAck((byte[]) null, (String) null);
                                sendBye();
                                setState(DialogState.TERMINATED, StateChangeReason.CALLED_CLOSE);
                                if (managedByManager) {
                                    startAckWaitJob();
                                }
                            } catch (TransportException e) {
                                LogUtils.logWarnException("Dialog", "close() during reinvite, send ACK, BYE", e);
                            }
                        }
                        break;
                    }
                    if (statusCode >= 300) {
                        if ((statusCode == 401 || statusCode == 407) && authCallbacks != null) {
                            try {
                                SipRequest request = transaction.getRequest();
                                SipRequest authorizedRequest = createAuthorizedRequest(request, response);
                                if (authorizedRequest != null) {
                                    InviteClientTransaction retryTransaction = InviteClientTransaction.create(authorizedRequest, transaction.getTarget(), this, this);
                                    retryTransaction.copyFrom(transaction);
                                    reinviteTransaction = retryTransaction;
                                    // If the challenged request was the session refresh, the
                                    // refresh CSeq follows it to the new request.
                                    if (sessionRefreshCSeq == request.getCSeq().getSequenceNumber()) {
                                        sessionRefreshCSeq = authorizedRequest.getCSeq().getSequenceNumber();
                                    }
                                    retryTransaction.start();
                                } else {
                                    retried = false;
                                }
                            } catch (TransportException e) {
                                LogUtils.logWarnException("Dialog", "Can't start client reinvite transaction with Authorization", e);
                                retried = false;
                            }
                            if (retried) {
                                localCSeq += 1L;
                                break;
                            }
                        }
                        // Any other failed re-INVITE leaves the dialog OPEN with its previous
                        // session.
                        setState(DialogState.OPEN, StateChangeReason.RECEIVE_REINV_NON_OK);
                        long cseq;
                        try {
                            cseq = response.getCSeq().getSequenceNumber();
                        } catch (TransportException e) {
                            LogUtils.logWarnException("Dialog", "Cant' get cseq from reinvite response", e);
                            break;
                        }
                        if (sessionRefreshCSeq == cseq && sessionRefresher) {
                            // Glare on a refresh: the refresh is retried in 3000 ms, and the new
                            // job keeps the remaining time minus 3000 ms. For example, 20,000 ms
                            // left gives a new job holding 17,000 ms. With 6,000 ms or less left,
                            // no retry is scheduled.
                            if (statusCode == 491) {
                                LogUtils.logWarn("Dialog", "response 491 to our reinvite \"glare\"");
                                if (!closeCalled) {
                                    SessionTimerJob job = sessionTimerJob;
                                    if (job != null) {
                                        long remaining = job.getRemainingTime() - 3000L;
                                        if (remaining > 3000L) {
                                            cancelSessionTimerJob();
                                            sessionTimerJob = new SessionTimerJob(this, remaining);
                                            Scheduler.schedule(sessionTimerJob, 3000L);
                                        } else {
                                            LogUtils.logDebug("Dialog", "sessionTimerTrySendReinvite: is too late");
                                        }
                                    }
                                }
                            } else {
                                LogUtils.logError("Dialog",
                                        "SessionTimer - received bad response to our reinvite: " + statusCode + " "
                                        + response.toString());
                            }
                        } else if (!closeCalled) {
                            openCallbacks.onReinviteFailed(ReinviteResult.RECEIVE_NON_OK);
                            if (releaseTransactionAfterAck) {
                                if (LogUtils.isLoggable(3)) {
                                    LogUtils.logDebug("Dialog", "Released (client) reinvite transaction " + toString());
                                }
                                reinviteTransaction = null;
                            }
                        }
                        if (closeCalled) {
                            sendBye();
                            setState(DialogState.TERMINATED, StateChangeReason.CALLED_CLOSE);
                            if (managedByManager) {
                                startAckWaitJob();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if ("BYE".equals(method)) {
            // A 401/407 on BYE is retried once with credentials and returns early. Any other final
            // response completes the close and deregisters the dialog.
            if (statusCode >= 200) {
                if ((statusCode == 401 || statusCode == 407) && authCallbacks != null) {
                    try {
                        SipRequest authorizedRequest = createAuthorizedRequest(transaction.getRequest(), response);
                        if (authorizedRequest != null) {
                            createClientTransaction(authorizedRequest, this, null);
                            return;
                        }
                    } catch (TransportException e) {
                        LogUtils.logWarnException("Dialog", "Can't start client BYE transaction with Authorization", e);
                    }
                }
                if (closeCallbackPending) {
                    closeCallbackPending = false;
                    openCallbacks.onClosed(this, closeReason, null);
                }
                if (managedByManager) {
                    DialogManager.remove(this);
                }
            }
        } else {
            LogUtils.logError("Dialog", method + " response " + statusCode);
        }
    }

    /**
     * A transport failure on a client transaction terminates the dialog while OPENING, EARLY or
     * MODIFYING. In TERMINATED it only completes a pending close when the failed request was the
     * BYE. In OPEN it is ignored.
     */
    @Override
    public final void onTransportError(ClientTransaction transaction, Throwable error) {
        if (state != DialogState.OPENING && state != DialogState.EARLY) {
            if (state == DialogState.TERMINATED) {
                if (transaction.getRequest().getMethod().equals("BYE") && closeCallbackPending) {
                    closeCallbackPending = false;
                    openCallbacks.onClosed(this, closeReason, null);
                    if (managedByManager) {
                        DialogManager.remove(this);
                    }
                }
            } else if (state == DialogState.MODIFYING) {
                setState(DialogState.TERMINATED, StateChangeReason.TRANSPORT_ERROR);
                if (!closeCalled || closeCallbackPending) {
                    closeCallbackPending = false;
                    openCallbacks.onClosed(this, StateChangeReason.TRANSPORT_ERROR, null);
                    if (managedByManager) {
                        DialogManager.remove(this);
                    }
                }
            }
        } else {
            setState(DialogState.TERMINATED, StateChangeReason.TRANSPORT_ERROR);
            if (!closeCalled || closeCallbackPending) {
                closeCallbackPending = false;
                openCallbacks.onClosed(this, StateChangeReason.TRANSPORT_ERROR, null);
                if (managedByManager) {
                    DialogManager.remove(this);
                }
            }
        }
    }

    @Override
    public final void onPendingRequest(ServerInviteTransaction transaction, SipRequest request) {
        LogUtils.logDebug("Dialog", "pending INVITE " + transaction);
    }

    /**
     * Missing ACK for our 2xx, or for a re-INVITE answer, in OPEN or MODIFYING ends the call with
     * BYE. Missing ACKs for failure responses in other states are only logged.
     */
    @Override
    public final void onAckTimeout(ServerInviteTransaction transaction) {
        if (state != DialogState.OPEN && state != DialogState.MODIFYING) {
            LogUtils.logDebug("Dialog", "Ack timeout to our final response 3xx-7xx (ignored)");
        } else {
            sendBye();
            setState(DialogState.TERMINATED, StateChangeReason.REINV_ACK_TIMEOUT);
            if (managedByManager) {
                DialogManager.remove(this);
            }
            if (!closeCalled || closeCallbackPending) {
                closeCallbackPending = false;
                openCallbacks.onClosed(this, StateChangeReason.REINV_ACK_TIMEOUT, null);
            }
        }
    }

    /**
     * Handles CANCEL. For a server re-INVITE not yet answered, 487 is sent and the dialog returns
     * to OPEN. For the initial server INVITE not yet answered, 487 with our local tag is sent and
     * the dialog ends. A CANCEL that appears on a client dialog is ignored.
     */
    @Override
    public final void onCancel(ServerTransaction transaction, SipMessage message) {
        if (state != DialogState.OPENING && state != DialogState.EARLY) {
            if (state == DialogState.MODIFYING) {
                if (transaction != reinviteTransaction) {
                    LogUtils.logDebug("Dialog", "incoming CANCEL in MODIFYING state but not for reinvite transaction. (???)");
                } else {
                    ServerInviteTransaction reinvite = (ServerInviteTransaction) reinviteTransaction;
                    if (reinvite.getState().ordinal() >= TransactionState.COMPLETED.ordinal()) {
                        LogUtils.logDebug("Dialog", "Reinvite: Incoming CANCEL ignored (final response is already send)");
                    } else {
                        try {
                            reinvite.sendResponse(MessageFactory.createResponse(reinvite.getRequest(), 487, "Request terminated", null));
                        } catch (TransportException e) {
                            LogUtils.logWarnException("Dialog", "Reinvite: Can't send response 487 (request canceled)", e);
                            return;
                        }
                        LogUtils.logDebug("Dialog",
                                "Reinvite: incoming CANCEL accepted, automatically generated, and sent 487 response");
                        setState(DialogState.OPEN, StateChangeReason.CANCELED);
                        openCallbacks.onReinviteFailed(ReinviteResult.CANCELED);
                    }
                }
            }
        } else if (client) {
            LogUtils.logWarn("Dialog", "CANCEL for client initial transaction! (Ignored)");
        } else {
            ServerInviteTransaction initial = (ServerInviteTransaction) initialTransaction;
            if (initial == null) {
                LogUtils.logWarn("Dialog", "CANCEL, initialTransaction is null(Ignored)");
            } else if (initial.getState().ordinal() >= TransactionState.COMPLETED.ordinal()) {
                LogUtils.logDebug("Dialog", "Incoming CANCEL ignored (final response is already send)");
            } else {
                try {
                    String localTag = dialogId != null ? dialogId.getLocalTag() : null;
                    initial.sendResponse(MessageFactory.createResponse(initial.getRequest(), 487, "Request terminated", localTag));
                } catch (TransportException e) {
                    LogUtils.logWarnException("Dialog", "Can't send response 487 (request canceled)", e);
                    return;
                }
                if (LogUtils.isLoggable(3)) {
                    LogUtils.logDebug("Dialog", "incoming CANCEL accepted, automatically generated, and sent 487 response");
                }
                setState(DialogState.TERMINATED, StateChangeReason.CANCELED);
                if (!closeCalled || closeCallbackPending) {
                    closeCallbackPending = false;
                    openCallbacks.onClosed(this, StateChangeReason.CANCELED, message);
                    if (managedByManager) {
                        DialogManager.remove(this);
                    }
                }
            }
        }
    }

    /**
     * A transport failure on a server transaction ends the dialog only while an INVITE exchange is
     * pending (OPENING, EARLY, MODIFYING).
     */
    @Override
    public final void onTransportError(ServerTransaction transaction, Throwable error) {
        if (state == DialogState.OPENING || state == DialogState.EARLY || state == DialogState.MODIFYING) {
            setState(DialogState.TERMINATED, StateChangeReason.TRANSPORT_ERROR);
            if (managedByManager) {
                DialogManager.remove(this);
            }
            if (!closeCalled || closeCallbackPending) {
                closeCallbackPending = false;
                openCallbacks.onClosed(this, StateChangeReason.TRANSPORT_ERROR, null);
            }
        }
    }

    public final void setForcedListenPoint(TransportInfo target) {
        forcedListenPoint = target;
    }

    public final void setAttachedObject(Object object) {
        attachedObject = object;
    }

    /**
     * Sends a refer-event NOTIFY with a message/sipfrag body and the given Subscription-State;
     * allowed only in OPEN or MODIFYING.
     */
    public final void sendNotify(String subscriptionState, String body) throws TransportException {
        if (state != DialogState.OPEN && state != DialogState.MODIFYING) {
            throw new TransportException("sendNotify() - illegal state:" + state.name());
        }
        if (notifyCallbacks == null) {
            notifyCallbacks = new NotifyHandler(this);
        }
        SipRequest notify = new SipRequest();
        notify.setMethod("NOTIFY");
        EventHeader event = new EventHeader();
        event.setEventType("refer");
        notify.setHeader(event);
        notify.setBody(body, "message/sipfrag");
        notify.setHeader(new SubscriptionStateHeader(subscriptionState));
        createClientTransaction(notify, notifyCallbacks, null);
    }

    @Override
    public final void onTransportError(Throwable error) {
        // Generic transport errors end the dialog while an INVITE exchange is pending, or while
        // OPEN after close() was called (the BYE may be what failed); otherwise they are ignored.
        if (state != DialogState.OPENING && state != DialogState.EARLY && (state != DialogState.OPEN || !closeCalled) && state != DialogState.MODIFYING) {
            LogUtils.logDebug("Dialog", "transport error: " + error + " ignored in dialog state:" + state.name());
        } else {
            setState(DialogState.TERMINATED, StateChangeReason.TRANSPORT_ERROR);
            if (managedByManager) {
                DialogManager.remove(this);
            }
            if (!closeCalled || closeCallbackPending) {
                closeCallbackPending = false;
                openCallbacks.onClosed(this, StateChangeReason.TRANSPORT_ERROR, null);
            }
        }
    }

    /**
     * Sends the ACK for the first received 2xx to the initial INVITE, with an optional body.
     */
    public final void sendAck(byte[] body, String contentType) throws TransportException {
        sendAckRequest(buildAck(body, contentType));
    }

    /**
     * Re-indexes the given endpoints by transport ordinal into a fresh array. Null entries are
     * skipped, and a later endpoint with the same transport overwrites an earlier one.
     */
    public final void setListenPoints(ListenEndpoint[] endpoints) {
        listenPoints = new ListenEndpoint[TransportType.values().length];
        for (int i = 0; i < endpoints.length; i++) {
            if (endpoints[i] != null) {
                ListenEndpoint endpoint = endpoints[i];
                listenPoints[endpoint.getTransport().ordinal()] = endpoint;
            }
        }
    }

    /**
     * Delegates to requestFilter, the default filter or a callbacks object that implements
     * CallSearchResult.
     */
    @Override
    public final boolean acceptRequest(SipRequest request, TransportInfo target) {
        return requestFilter.acceptRequest(this, request, target);
    }

    /**
     * Prepares a client dialog around an unsent INVITE. The target is validated and the listen
     * points are recorded. Contact, session timer headers, Allow and Supported: 100rel are added
     * where missing. The INVITE transaction is created without starting, and From/To and CSeq are
     * captured as local state.
     */
    public final Dialog2 initClientDialog(SipRequest request, TransportInfo target, Object applicationData) throws TransportException {
        client = true;
        this.applicationData = applicationData;
        transportHint = target.getTransportHint();
        target.validate();
        setListenPoints(target.getListenPoints());
        if (forcedListenPoint != null) {
            target = forcedListenPoint;
        }
        if (!request.hasContact()) {
            setContact(request, target.getCurrentListenPoint(), true);
        }
        if (EncryptionUtils.isEncrypted(request)) {
            marked = true;
        }
        // Only when the application has not set Session-Expires itself; with sessionExpiresDefault
        // 0 only Supported: timer is added.
        if (sessionTimerEnabled && !request.hasSessionExpires()) {
            addSessionTimerHeaders(request, sessionExpiresDefault, refresherFalseDefault ? Boolean.FALSE : null, useMinSe ? minSe : 0);
        }
        if (!request.hasAllowHeaders() && updateSupported) {
            addAllowHeaders(request, false);
        }
        if (require100rel && !SupportedHeader.contains(request.getSupportedHeaders(), "100rel")) {
            request.addHeader(new SupportedHeader("100rel"), false);
        }
        InviteClientTransaction transaction = InviteClientTransaction.create(request, target, null, null);
        initialTransaction = transaction;
        localCSeq = request.getCSeq().getSequenceNumber();
        FromHeader from = request.getFrom();
        localFrom = from.getAddress();
        setLocalParameters(from.getParameters());
        ToHeader to = request.getTo();
        remoteTo = to.getAddress();
        setRemoteParameters(to.getParameters());
        transaction.setCallbacks(this);
        saveLocalBody(request);
        return this;
    }

    /**
     * Builds and registers a re-INVITE with session timer headers, the initial Allow list and an
     * optional body. It needs OPEN and moves the dialog to MODIFYING. The transaction is created
     * non-standalone; sessionTimerStartRefresher calls start() on the returned transaction.
     */
    public final InviteClientTransaction sendReinvite(byte[] body, String contentType) throws TransportException {
        SipRequest reinvite = new SipRequest();
        reinvite.setMethod("INVITE");
        if (sessionTimerEnabled) {
            if (minSeValue == 0 && useMinSe) {
                minSeValue = minSe;
            }
            addSessionTimerHeaders(reinvite, sessionExpires, sessionRefresher ? Boolean.FALSE : Boolean.TRUE, minSeValue);
        }
        if (body != null) {
            reinvite.setBody(body, contentType);
        }
        copyAllowHeaders(reinvite);
        if (state != DialogState.OPEN) {
            throw new TransportException("Can't send reinvite in state:" + state);
        }
        if (reinvite.hasBody()) {
            saveLocalBody(reinvite);
        }
        transactionManager.reset();
        if (marked) {
            EncryptionUtils.encrypt(reinvite);
        }
        reinviteTransaction = createClientTransaction(reinvite, this, false, null);
        setState(DialogState.MODIFYING, StateChangeReason.SEND_REINV);
        return (InviteClientTransaction) reinviteTransaction;
    }

    /**
     * Stamps dialog state onto any outgoing in-dialog request and returns the transport target. It
     * needs a method and a state of OPEN, EARLY or MODIFYING; BYE is also allowed in TERMINATED.
     * It also requires dialogId to be set.
     */
    public final TransportInfo fillClientTransactionRequest(SipRequest request) throws TransportException {
        String method = request.getMethod();
        if (method == null) {
            throw new TransportException("Please set method for the request");
        }
        if (state != DialogState.OPEN && state != DialogState.EARLY && state != DialogState.MODIFYING && (state != DialogState.TERMINATED || !method.equals("BYE"))) {
            throw new TransportException("Can't fill client transaction request within dialog in state:" + state.name());
        }
        request.unfreeze();
        FromHeader from = new FromHeader(localFrom, localFromParams);
        ToHeader to = new ToHeader(remoteTo, remoteToParams);
        if (dialogId.hasLocalTag()) {
            from.setParameter("tag", dialogId.getLocalTag());
        }
        if (dialogId.hasRemoteTag()) {
            to.setParameter("tag", dialogId.getRemoteTag());
        }
        request.setHeader(from);
        request.setHeader(to);
        // CSeq increases by one per request, for example 101 becomes 102. When localCSeq is still
        // -1 (server dialogs), the request's own CSeq or 100 seeds it.
        if (localCSeq != -1L) {
            localCSeq += 1L;
        } else {
            CSeqHeader cseq = request.getCSeq();
            if (cseq != null) {
                localCSeq = cseq.getSequenceNumber();
            } else {
                localCSeq = 100L;
            }
        }
        request.setHeader(new CSeqHeader(localCSeq, method));
        request.setCallId(dialogId.callId);
        SipUriBuilder nextHop;
        // No route set: the request goes directly to remoteTarget. Loose first route: URI stays
        // remoteTarget and routes are copied.
        if (routeSet == null) {
            if (remoteTarget == null) {
                throw new TransportException("fillClientTransactionRequest: remoteTarget is null");
            }
            request.setUri(remoteTarget);
            nextHop = remoteTarget;
        } else if (routeSet[0].getAddress().getUri().hasParameter("lr")) {
            request.setUri(remoteTarget);
            request.setRoutes(routeSet);
            nextHop = routeSet[0].getAddress().getUri();
        } else {
            // strict routing: the first route becomes the request URI
            nextHop = MessageFactory.getRouteUri(routeSet[0]);
            request.setUri(nextHop);
            request.removeRoutes();
            for (int i = 1; i < routeSet.length; i++) {
                request.addHeader(routeSet[i], false);
            }
            RouteHeader route = new RouteHeader();
            route.setAddress(new NameAddress(remoteTarget));
            request.addHeader(route, false);
        }
        TransportInfo target;
        if (forcedListenPoint == null) {
            target = TransportManager.resolve(transportHint, nextHop);
            target.setListenPoints(listenPoints);
            target.selectFirstUsable();
        } else {
            target = forcedListenPoint;
        }
        if (marked) {
            EncryptionUtils.encrypt(request);
        }
        // BYE gets no Contact; other requests get one for the listen point of the selected
        // transport.
        if (!method.equals("BYE") && !request.hasContact()) {
            TransportType transportType = target.getCurrentTransport();
            setContact(request, listenPoints[transportType.ordinal()], true);
        }
        if (sendTransactionLog) {
            transactionManager.addAuthorization(request, authCallbacks);
        }
        return target;
    }

    /**
     * Answers a received re-INVITE while MODIFYING. Provisional responses pass straight through. A
     * failure returns the dialog to OPEN. A 2xx needs a To tag, gets Contact, session timer and
     * the initial Allow list, and then waits for the ACK with retransmission and the 32 s timeout.
     */
    public final void sendReinviteResponse(CallEndReason response) throws TransportException {
        if (state != DialogState.MODIFYING) {
            throw new TransportException("Can't send response to reinvite in state: " + state.name());
        }
        if (reinviteTransaction == null) {
            throw new TransportException("reinvite transaction is null");
        }
        if (reinviteTransaction.isClient()) {
            throw new TransportException("Can't send response to reinvite client transaction");
        }
        ServerInviteTransaction transaction = (ServerInviteTransaction) reinviteTransaction;
        ListenEndpoint listenPoint = transaction.getTarget().getCurrentListenPoint();
        if (response.isProvisional()) {
            transaction.sendResponse(response);
        } else {
            if (releaseTransactionAfterAck) {
                if (LogUtils.isLoggable(3)) {
                    LogUtils.logDebug("Dialog", "Released (server) reinvite transaction " + toString());
                }
                reinviteTransaction = null;
            }
            if (!response.isSuccess()) {
                setState(DialogState.OPEN, StateChangeReason.SEND_REINV_RESPONSE);
                transaction.sendResponse(response);
            } else {
                if (!response.getTo().hasParameter("tag")) {
                    throw new TransportException("reinvite response without to-tag");
                }
                if (!response.hasContact()) {
                    setContact(response, listenPoint, false);
                }
                SipRequest request = transaction.getRequest();
                saveLocalBody(response);
                if (sessionTimerEnabled) {
                    sessionTimerServerSendOk(request, response, false);
                }
                copyAllowHeaders(response);
                transaction.sendResponse(response);
                TransportInfo responseTarget = transaction.getResponseTarget();
                if (responseTarget.isDatagram()) {
                    responseTarget.setPayload(this);
                    startTransmissionJob(response, responseTarget, 11);
                }
                startDialogTimeoutJob();
            }
        }
    }

    /**
     * The initial INVITE got no final response: a CANCEL is sent if still proceeding and allowed,
     * and the dialog ends with PROCEEDING_TIMEOUT or RESPONSE_TIMEOUT. A re-INVITE timeout ends
     * the dialog too. In TERMINATED only a BYE timeout completes a pending close.
     */
    @Override
    public final void onResponseTimeout(ClientTransaction transaction) {
        if (state != DialogState.OPENING && state != DialogState.EARLY) {
            if (state == DialogState.TERMINATED) {
                if (transaction.getRequest().getMethod().equals("BYE") && closeCallbackPending) {
                    closeCallbackPending = false;
                    openCallbacks.onClosed(this, closeReason, null);
                    if (managedByManager) {
                        DialogManager.remove(this);
                    }
                }
            } else if (state == DialogState.MODIFYING) {
                StateChangeReason reason = transaction.isProceeding() ? StateChangeReason.REINV_PROCEEDING_TIMEOUT : StateChangeReason.REINV_RESPONSE_TIMEOUT;
                setState(DialogState.TERMINATED, transaction.isProceeding() ? StateChangeReason.REINV_PROCEEDING_TIMEOUT : StateChangeReason.REINV_RESPONSE_TIMEOUT);
                if (!closeCalled || closeCallbackPending) {
                    closeCallbackPending = false;
                    openCallbacks.onClosed(this, reason, null);
                    if (managedByManager) {
                        DialogManager.remove(this);
                    }
                }
            }
        } else {
            boolean proceeding = transaction.isProceeding();
            if (proceeding && cancelOnResponseTimeout && transaction.canCancel()) {
                try {
                    transaction.sendCancel();
                } catch (TransportException e) {
                    LogUtils.logWarnException("Dialog", "responseTimeout, sending CANCEL", e);
                }
            }
            StateChangeReason reason;
            if (proceeding) {
                reason = StateChangeReason.PROCEEDING_TIMEOUT;
            } else {
                reason = StateChangeReason.RESPONSE_TIMEOUT;
            }
            setState(DialogState.TERMINATED, reason);
            if (!closeCalled || closeCallbackPending) {
                closeCallbackPending = false;
                openCallbacks.onClosed(this, reason, null);
                if (managedByManager) {
                    DialogManager.remove(this);
                }
            }
        }
    }

    /**
     * Closes once; later calls do nothing. notify decides whether onClosed is reported. CREATED
     * ends at once. OPENING or EARLY rejects or cancels the initial INVITE. MODIFYING closes the
     * re-INVITE and sends BYE. OPEN sends BYE and ends. Where a reply is still expected, the
     * ACK-wait job is started for managed dialogs.
     */
    public final void close(boolean notify) {
        if (!closeCalled) {
            closeCalled = true;
            closeCallbackPending = notify;
            switch (state) {
                case CREATED:
                    setState(DialogState.TERMINATED, StateChangeReason.CALLED_CLOSE);
                    dispose();
                    if (managedByManager) {
                        DialogManager.remove(this);
                    }
                    if (closeCallbackPending) {
                        closeCallbackPending = false;
                        openCallbacks.onClosed(this, StateChangeReason.CALLED_CLOSE, null);
                    }
                    break;
                case TERMINATED:
                    if (managedByManager) {
                        DialogManager.remove(this);
                    }
                    break;
                case OPENING:
                case EARLY:
                    {
                        Transaction transaction = initialTransaction;
                        if (transaction != null) {
                            if (transaction.isServer()) {
                                closeServerTransaction((ServerInviteTransaction) transaction);
                            } else {
                                closeClientTransaction((InviteClientTransaction) transaction);
                            }
                        }
                        if (managedByManager) {
                            startAckWaitJob();
                        }
                        break;
                    }
                case MODIFYING:
                    {
                        Transaction transaction = reinviteTransaction;
                        if (transaction != null) {
                            if (transaction.isServer()) {
                                closeServerTransaction((ServerInviteTransaction) transaction);
                            } else {
                                closeClientTransaction((InviteClientTransaction) transaction);
                            }
                        }
                        sendBye();
                        if (managedByManager) {
                            startAckWaitJob();
                        }
                        break;
                    }
                case OPEN:
                    sendBye();
                    setState(DialogState.TERMINATED, StateChangeReason.CALLED_CLOSE);
                    if (managedByManager) {
                        DialogManager.remove(this);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds a Contact for the target's current listen point when missing. Errors are logged, and
     * the method returns true in every case.
     */
    public final boolean preSendRequestUpdate(SipRequest request, TransportInfo target) {
        try {
            if (!request.hasContact()) {
                setContact(request, target.getCurrentListenPoint(), true);
            }
        } catch (Throwable e) {
            LogUtils.logWarnException("Dialog", "preSendRequestUpdate", e);
        }
        return true;
    }

    /**
     * Sends a REFER filled with dialog state; responses go to a ReferCallbacks. Returns null
     * without sending when close() was called, and throws if client refer callbacks are missing.
     */
    public final ClientTransaction sendRefer(SipRequest request) throws TransportException {
        ClientTransaction transaction = null;
        if (closeCalled) {
            LogUtils.logWarn("Dialog", "sendRefer dialog is closed");
        } else {
            if (referCallbacks == null) {
                throw new TransportException("ClientReferCallbacks doesn't set");
            }
            if (referResponseCallbacks == null) {
                referResponseCallbacks = new ReferCallbacks(this);
            }
            TransportInfo target = fillClientTransactionRequest(request);
            transactionManager.reset();
            transaction = ClientTransaction.create(request, target, referResponseCallbacks, true, null);
        }
        return transaction;
    }

    /**
     * Answers the received UPDATE before it reaches COMPLETED. A 2xx gets Contact, records the
     * local body and renegotiates the session timer.
     */
    public final void sendUpdateResponse(CallEndReason response) throws TransportException {
        if (updateTransaction == null) {
            throw new TransportException("No UPDATE transaction");
        }
        if (updateTransaction.isClient()) {
            throw new TransportException("Can't send UPDATE response, isn't server transaction");
        }
        ServerTransaction transaction = (ServerTransaction) updateTransaction;
        ListenEndpoint listenPoint = transaction.getTarget().getCurrentListenPoint();
        if (transaction.getState().ordinal() >= TransactionState.COMPLETED.ordinal()) {
            throw new TransportException("Update transaction: wrong state to send response:" + updateTransaction);
        }
        if (response.isSuccess()) {
            if (!response.hasContact()) {
                setContact(response, listenPoint, false);
            }
            saveLocalBody(response);
        }
        if (sessionTimerEnabled && response.isSuccess()) {
            sessionTimerServerSendOk(transaction.getRequest(), response, false);
        }
        transaction.sendResponse(response);
    }

    /**
     * Acknowledges a 2xx to our re-INVITE and returns the dialog to OPEN. Routing, forced route,
     * compact form and encryption follow the same steps as sendAckRequest. The ACK is stored for
     * resending on a retransmitted 2xx.
     */
    public final void sendReinviteAck(byte[] body, String contentType) throws TransportException {
        if (reinviteTransaction == null) {
            throw new TransportException("Can't build reinvite ACK: reinviteTransaction is null");
        }
        if (reinviteTransaction.isServer()) {
            throw new TransportException("Can't build reinvite ACK: reinviteTransaction is server");
        }
        InviteClientTransaction transaction = (InviteClientTransaction) reinviteTransaction;
        if (transaction.getFinalResponses().length == 0) {
            throw new TransportException("Can't build ACK there isn't final responses");
        }
        SipRequest ack = createAck(body, contentType, transaction);
        if (state != DialogState.MODIFYING) {
            throw new TransportException("Can't send reinvite ACK in state:" + state.name());
        }
        if (reinviteTransaction == null) {
            throw new TransportException("reinviteTransaction is null");
        }
        if (reinviteTransaction.isServer()) {
            throw new TransportException("Can't send reinvite ACK for server reinvite transaction");
        }
        InviteClientTransaction reinvite = (InviteClientTransaction) reinviteTransaction;
        if (reinvite.getState() != TransactionState.TERMINATED) {
            throw new TransportException("illegal reinvite client transaction state:" + reinvite + " to send ACK");
        }
        fillAckRoute(ack, reinvite.getRequest());
        if (ack.hasBody()) {
            saveLocalBody(ack);
        }
        SipUriBuilder nextHop = routeSet == null ? remoteTarget : routeSet[0].getAddress().getUri();
        TransportInfo target;
        if (forcedListenPoint == null) {
            target = TransportManager.resolve(transportHint, nextHop);
            target.setListenPoints(listenPoints);
            if (!target.selectTransport(reinvite.getTarget().getCurrentTransport())) {
                target.selectFirstUsable();
            }
        } else {
            target = forcedListenPoint;
        }
        if (ForcedRoute.isSet()) {
            RouteHeader route = ForcedRoute.getRoute();
            ack.addHeader(route, true);
            target = TransportManager.resolve(transportHint, route.getAddress().getUri());
            if (!target.selectTransport(reinvite.getTarget().getCurrentTransport())) {
                target.selectFirstUsable();
            }
        }
        if (target.requiresCompactForm() || Transaction.isCompactFormForced()) {
            ack.useCompactForm();
        }
        if (marked) {
            EncryptionUtils.encrypt(ack);
        }
        target.setPayload(this);
        setState(DialogState.OPEN, StateChangeReason.SEND_REINV_ACK);
        ackRetransmitter.store(ack, target);
        TransportManager.sendMessage(ack, target, 2);
        if (releaseTransactionAfterAck) {
            if (LogUtils.isLoggable(3)) {
                LogUtils.logDebug("Dialog", "Released reinvite (client) transaction " + toString());
            }
            reinviteTransaction = null;
        }
    }

    @Override
    public final void timeoutCallback() {
        // Runs when no ACK arrived for our 2xx in OPENING, EARLY or MODIFYING; in other states it
        // only logs. The reason records whether the missing ACK belonged to the initial INVITE or
        // to a re-INVITE.
        if (state != DialogState.OPENING && state != DialogState.EARLY && state != DialogState.MODIFYING) {
            LogUtils.logDebug("Dialog", "dialog timeoutCallback ignored in state:" + state.name());
        } else {
            DialogState previousState = state;
            // switch to OPEN first so that sendBye() sends the BYE
            setState(DialogState.OPEN, StateChangeReason.ACK_TIMEOUT);
            sendBye();
            StateChangeReason reason;
            if (previousState != DialogState.OPENING && previousState != DialogState.EARLY) {
                reason = StateChangeReason.REINV_ACK_TIMEOUT;
            } else {
                reason = StateChangeReason.ACK_TIMEOUT;
            }
            setState(DialogState.TERMINATED, reason);
            if (managedByManager) {
                DialogManager.remove(this);
            }
            if (!closeCalled || closeCallbackPending) {
                closeCallbackPending = false;
                openCallbacks.onClosed(this, reason, null);
            }
        }
    }

    /**
     * Reads the session timer result from a 2xx we received. Min-SE is raised to at least our
     * minSe and kept as the largest seen. Without Session-Expires, we refresh at
     * sessionExpiresDefault, or stop the timer when that is 0. Otherwise we refresh unless the UAS
     * was named refresher.
     */
    final void sessionTimerClientReceiveOk(CallEndReason response) {
        try {
            MinSeHeader minSeHeader = response.getMinSe();
            if (minSeHeader != null) {
                int responseMinSe = (int) minSeHeader.getDeltaSeconds();
                if (responseMinSe < minSe) {
                    LogUtils.logWarn("Dialog", "response 2xx with small MinSE=" + responseMinSe + " (reset to our UA min:" + minSe + ")");
                    responseMinSe = minSe;
                }
                minSeValue = minSeValue != 0 ? Math.max(minSeValue, responseMinSe) : responseMinSe;
            }
            SessionExpiresHeader sessionExpiresHeader = response.getSessionExpires();
            if (sessionExpiresHeader == null) {
                if (sessionExpiresDefault == 0) {
                    cancelSessionTimerJob();
                } else {
                    startSessionTimerJob(sessionExpiresDefault, true);
                }
            } else {
                startSessionTimerJob((int) sessionExpiresHeader.getDeltaSeconds(), !sessionExpiresHeader.isRefresherUas());
            }
        } catch (TransportException e) {
            LogUtils.logWarnException("Dialog", "sessionTimer_clientReceiveOK ", e);
        }
    }

    /**
     * Terminates any re-INVITE and UPDATE transactions, cancels all four scheduled jobs and drops
     * the client and server callbacks; the initial transaction and openCallbacks are left as they
     * are.
     */
    @Override
    public final void dispose() {
        if (reinviteTransaction != null) {
            reinviteTransaction.terminate();
        }
        if (updateTransaction != null) {
            updateTransaction.terminate();
        }
        cancelTransmissionJob();
        cancelDialogTimeoutJob();
        cancelAckWaitJob();
        cancelSessionTimerJob();
        serverCallbacks = null;
        clientCallbacks = null;
    }

    public final boolean isCloseCalled() {
        return closeCalled;
    }

    public final Object getAttachedObject() {
        return attachedObject;
    }

    public final Transaction getInitialTransaction() {
        return initialTransaction;
    }

    @Override
    public final String toString() {
        return describe();
    }

    public final Transaction getReinviteTransaction() {
        return reinviteTransaction;
    }

    public final Transaction getUpdateTransaction() {
        return updateTransaction;
    }

    public final NameAddress getRemoteAddress() {
        return remoteTo;
    }

    /**
     * Sends the initial INVITE. The dialog must be a client in CREATED with client and open
     * callbacks set. State moves to OPENING before the transaction is checked, so a null
     * transaction leaves the dialog in OPENING.
     */
    public final void startClientDialog() throws TransportException {
        if (state != DialogState.CREATED) {
            throw new TransportException("Illegal dialog state:" + state.name() + " for startClientDialog()");
        }
        if (!client) {
            throw new TransportException("The dialog isn't opening as client");
        }
        if (clientCallbacks == null) {
            throw new TransportException("Client dialog callbacks doesn't set");
        }
        if (openCallbacks == null) {
            throw new TransportException("Open dialog callbacks doesn't set");
        }
        setState(DialogState.OPENING, StateChangeReason.INIT);
        InviteClientTransaction transaction = (InviteClientTransaction) initialTransaction;
        if (transaction == null) {
            throw new TransportException("initial client transaction is null");
        }
        transaction.start();
    }

    public final CallFilterItem getPrackHandler() {
        return prackHandler;
    }
}
