/*
 * Holds the stack's single shared state: the accounts, the live calls, the codec lists and the
 * listeners, reached through getInstance or the static helpers. Set-up goes through init or post
 * (worker thread), initTransport (listen points), then startTransport, which hands this object to
 * TransportManager as the listener of every received message. onMessage routes each message to its
 * transaction, then to a dialog, and otherwise answers it or opens an incoming call. Calls are
 * held in sessions from createCall or incomingCall until removeSession, and configureAccount and
 * setRegistered drive each account's RegistrationClient.
 */
package com.oblezo.registration;

import com.oblezo.log.LogUtils;
import com.oblezo.sdp.model.CodecInfo;
import com.oblezo.sip.core.config.SipConfig;
import com.oblezo.sip.dialog.Dialog2;
import com.oblezo.sip.dialog.DialogId;
import com.oblezo.sip.dialog.DialogManager;
import com.oblezo.sip.resolver.DnsResolver;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.config.ListenPointConfig;
import com.oblezo.sip.stack.config.TransportConfig;
import com.oblezo.sip.stack.message.CSeqHeader;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.FromHeader;
import com.oblezo.sip.stack.message.NameAddress;
import com.oblezo.sip.stack.message.SipHeader;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.sip.stack.message.SipUriBuilder;
import com.oblezo.sip.stack.message.ToHeader;
import com.oblezo.sip.stack.util.MessageFactory;
import com.oblezo.sip.stack.util.Scheduler;
import com.oblezo.tls.TransportInfo;
import com.oblezo.tls.TransportManager;
import com.oblezo.tls.TransportType;
import com.oblezo.tls.UdpMessageListener;
import com.oblezo.transaction.ClientTransaction;
import com.oblezo.transaction.LoggingClientCallbacks;
import com.oblezo.transaction.ServerInviteTransaction;
import com.oblezo.transaction.ServerTransaction;
import com.oblezo.transaction.TransactionRegistry;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SIP stack as the application holds it: transports, the account and its registration, the
 * calls, and the codecs offered. It is the transports' message listener: each message goes to its
 * transaction, else to its dialog, else a new INVITE becomes an incoming call.
 */
public final class RegistrationManager implements UdpMessageListener {
    /**
     * Log tag passed to every LogUtils.logErrorException call in this class.
     */
    private static final String TAG = "MVRegMgr";
    private static final RegistrationManager instance = new RegistrationManager();
    private static String userAgent = "pico";
    private static boolean b2bEnabled;
    private static boolean extraRegistration;

    Session stateListener;
    RegistrationListener listener;
    Runnable disconnectCallback;
    public final List<CodecInfo> videoCodecs = new ArrayList<CodecInfo>();
    /**
     * Copy-on-write lists, so codecs can be added or cleared while other threads iterate them.
     */
    final List<CodecInfo> audioCodecs = new CopyOnWriteArrayList<CodecInfo>();
    final List<CodecInfo> dtmfCodecs = new CopyOnWriteArrayList<CodecInfo>();
    /**
     * Packet time offered when none is negotiated; in SDP ptime is counted in milliseconds.
     */
    public int defaultPtime = 20;
    public boolean ignoreRemotePtime;
    private final List<Account2> accounts = new CopyOnWriteArrayList<Account2>();
    private final List<CallSession> sessions = new CopyOnWriteArrayList<CallSession>();
    private StackListener stackListener;
    private AccountListener accountListener;
    private CallbackListener callbackListener;
    /**
     * Checked only by incomingCall: an INVITE arriving while this many calls are held gets 486;
     * createCall makes no such check.
     */
    private int maxSessions = 2;
    /**
     * Read by onMessage when an OPTIONS arrives with no To tag.
     */
    private boolean optionEnabled = true;
    private int localPort;
    private boolean bytePadding;
    private ExecutorService executor;

    private RegistrationManager() {
    }

    public static RegistrationManager getInstance() {
        return instance;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    public static void setB2bEnabled(boolean enabled) {
        b2bEnabled = enabled;
    }

    public static void enableExtraRegistration() {
        extraRegistration = true;
    }

    /** The dialogs keep the defaults that Dialog2 starts with. */
    public static void applyDefaults() {
    }

    /** The STUN mapping of the next REGISTER is asked for again with the account's settings. */
    public static void applyStunSettings(Account2 account) {
        // Clearing the mapped address makes the next REGISTER ask for the STUN mapping again.
        account.setMappedAddress(null);
    }

    /**
     * The account user@domain, registering at the domain on port registrarPort with expiry
     * expires (seconds); it replaces the accounts held before.
     */
    public static void configureAccount(String sipProtocol, String domain, String userName, String userId, String password,
                                        TransportType transport, String registrarPort, int expires, boolean optionEnabled) {
        // Each running client is closed before the single new account takes the list, so at most
        // one account is held afterwards.
        instance.clearAccounts();
        instance.accounts.add(new Account2(sipProtocol, domain, userName, userId, password, transport, registrarPort, expires));
        instance.optionEnabled = optionEnabled;
    }

    /** A SIP MESSAGE out of any call; its answer is only logged. */
    public static void sendMessage(Account2 account, String uri, byte[] data, String type, List headers) throws TransportException {
        // The MESSAGE gets its own Call-ID and no display name in To, so it belongs to no dialog.
        SipRequest message = instance.newRequest(account, "MESSAGE", uri, null, IdGenerator.generateCallId(account.getUserName()));
        if (headers != null) {
            // The list is raw, and each element is cast to SipHeader; any other element type
            // throws ClassCastException before the request is sent.
            for (Object h : headers) {
                message.addHeader((SipHeader) h);
            }
        }
        message.setBody(data, type);
        // The destination comes from the account's outbound proxy and the request URI, and
        // LoggingClientCallbacks only writes the outcome to the log.
        ClientTransaction.create(message, TransportManager.resolve(account.getOutboundProxy(), message.getUri()),
                new LoggingClientCallbacks(), true, null);
    }

    // ------------------------------------------------------------------ set-up

    public void setSessionListener(Session listener) {
        stateListener = listener;
    }

    public void setStackListener(StackListener listener) {
        stackListener = listener;
    }

    public void setAccountListener(AccountListener listener) {
        accountListener = listener;
    }

    public void setCallbackListener(CallbackListener listener) {
        callbackListener = listener;
    }

    public void setMaxSessions(int maxSessions) {
        this.maxSessions = maxSessions;
    }

    /** Whether OPTIONS out of a call is answered 200 (else 405). */
    public void setOptionEnabled(boolean enabled) {
        optionEnabled = enabled;
    }

    /** The port that initTransport opens when it is given 0. */
    public void setLocalPort(int port) {
        localPort = port;
    }

    public void setBytePadding(boolean padding) {
        bytePadding = padding;
    }

    /** The stack's worker thread, which post() runs tasks on. */
    public synchronized void init() {
        if (executor == null) {
            // A single thread runs posted tasks one at a time in submission order, and being a
            // daemon it does not keep the JVM running.
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "SipStack");
                t.setDaemon(true);
                return t;
            });
        }
    }

    public void start() {
        Scheduler.start();
    }

    /** The DNS resolver of the transports, when none is set yet. */
    public void configure() {
        DnsResolver.init();
    }

    /**
     * Synchronized together with init, so concurrent first calls create only one executor.
     */
    public synchronized void post(Runnable task) {
        init();
        executor.execute(task);
    }

    /** Listen points on localHost for the chosen transports; port 0 takes the local port set, else a free one. */
    public void initTransport(InetAddress localHost, int port, boolean udp, boolean tcp, boolean tls) {
        // With port 0 and no local port set, p stays 0 and the listen point takes a free port.
        int p = port != 0 ? port : localPort;
        // Earlier listen points are dropped, so each call fully replaces the set.
        TransportConfig.clearListenPoints();
        if (udp) {
            TransportConfig.addListenPoint(TransportType.UDP, new ListenPointConfig(localHost, p, SipConfig.getTransportOption()));
        }
        if (tcp) {
            TransportConfig.addListenPoint(TransportType.TCP, new ListenPointConfig(localHost, p, SipConfig.getTransportOption()));
        }
        if (tls) {
            // TLS takes the port after the shared one: p = 5060 puts UDP and TCP on 5060 and TLS
            // on 5061, while p = 0 leaves TLS on a free port too.
            TransportConfig.addListenPoint(TransportType.TLS, new ListenPointConfig(localHost, p == 0 ? 0 : p + 1, SipConfig.getTransportOption()));
        }
    }

    /** Opens the listen points of initTransport, closing those opened before. */
    public void startTransport() throws TransportException {
        // A running transport manager is shut down first, so the listen points of the latest
        // initTransport are the ones opened.
        if (TransportManager.isInitialized()) {
            TransportManager.shutdown();
        }
        TransportManager.init(this);
    }

    // ------------------------------------------------------------------ accounts

    public List getAccounts() {
        // Returns the live copy-on-write list, not a copy.
        return accounts;
    }

    public void clearAccounts() {
        for (Account2 account : accounts) {
            RegistrationClient client = account.getCurrentClient();
            if (client != null) {
                client.close2();
            }
        }
        accounts.clear();
    }

    /** true: registers the account (a new client when none is running); false: unregisters it. */
    public void setRegistered(Account2 account, boolean register) {
        RegistrationClient client = account.getCurrentClient();
        if (register) {
            // A client that is still open is reused and only asked to log in again; a closed one
            // is replaced.
            if (client == null || client.isClosed()) {
                try {
                    client = new RegistrationClient(account);
                } catch (TransportException e) {
                    // If the client cannot be built, the failure is logged, the account keeps its
                    // old client and no login is tried.
                    LogUtils.logErrorException(TAG, "registration client", e);
                    return;
                }
                account.setCurrentClient(client);
            }
            client.login();
        } else if (client != null && !client.isClosed()) {
            client.logout(false);
        }
    }

    /** The next setRegistered(true) starts a new registration (new Call-ID). */
    public void resetRegistration() {
        // Accounts stay in place; only their clients are closed, so setRegistered builds a new one
        // when isClosed reports the old one closed.
        for (Account2 account : accounts) {
            RegistrationClient client = account.getCurrentClient();
            if (client != null) {
                client.close2();
            }
        }
    }

    /** Unregisters the account, then runs callback once the registrar answered or after timeout millis. */
    public void setLogoutCallback(Account2 account, int timeout, Runnable callback) {
        // The client is read now, on the caller's thread, so a client set later is not the one
        // logged out.
        RegistrationClient client = account.getCurrentClient();
        post(() -> {
            // With no open client the logout is skipped, but the callback still runs.
            if (client != null && !client.isClosed()) {
                client.logout(true);
                // Blocks the worker thread for up to timeout millis, so tasks posted after this
                // one wait behind it.
                client.waitForRegistration(timeout);
            }
            callback.run();
        });
    }

    public boolean shouldResetDialogs() {
        // True whenever at least one call is held.
        return !sessions.isEmpty();
    }

    // ------------------------------------------------------------------ codecs

    public void clearAudioCodecs() {
        audioCodecs.clear();
    }

    public void clearDtmfCodecs() {
        dtmfCodecs.clear();
    }

    public void addAudioCodec(CodecInfo codec) {
        audioCodecs.add(codec);
    }

    public void addDtmfCodec(CodecInfo codec) {
        dtmfCodecs.add(codec);
    }

    // ------------------------------------------------------------------ calls

    public List getSessions() {
        // A copy, so callers can iterate while calls are added or removed.
        return new ArrayList<CallSession>(sessions);
    }

    public void removeSession(CallSession session) {
        sessions.remove(session);
    }

    /** A request out of any dialog from account to address (a user at the account's domain, or a SIP URI). */
    private SipRequest newRequest(Account2 account, String method, String address, String displayName, String callId) {
        SipUriBuilder registrar = new SipUriBuilder(account.getRegistrarUri());
        SipUriBuilder target;
        if (address.startsWith("sip:") || address.startsWith("sips:")) {
            target = new SipUriBuilder(address);
        } else {
            // The registrar builder is cloned so that setting the user does not change the From
            // address built from it below.
            target = (SipUriBuilder) registrar.clone();
            target.setUser(address);
        }
        SipRequest request = new SipRequest(method, target);
        // From is the account's registrar URI with a fresh tag; To carries no tag until the far
        // end answers.
        FromHeader from = new FromHeader(account.getDisplayName(), registrar);
        from.setParameter("tag", IdGenerator.generateTag());
        request.addHeader(from);
        request.addHeader(new ToHeader(new NameAddress(displayName, (SipUriBuilder) target.clone())));
        // A caller-chosen Call-ID is kept; null gets a fresh one from IdGenerator.
        request.setCallId(callId != null ? callId : IdGenerator.generateCallId(account.getUserName()));
        // Requests built here always start at CSeq 1.
        request.addHeader(new CSeqHeader(1, method));
        request.setUserAgent(userAgent);
        return request;
    }

    /** An outgoing call, ready for invite(); extraHeaders: header lists by "INVITE" and "REINVITE". */
    public CallSession createCall(Account2 account, String address, String displayName, Map extraHeaders, String callId,
                                  boolean videoEnabled) throws TransportException {
        SipRequest invite = newRequest(account, "INVITE", address, displayName, callId);
        // The target is resolved first because the session needs the host address of the listen
        // point that will send the INVITE.
        TransportInfo target = TransportManager.resolve(account.getOutboundProxy(), invite.getUri());
        String localHost = target.getCurrentListenPoint().getAddress().getHostAddress();
        CallSession session = new CallSession(this, account, invite, false, localHost, extraHeaders);
        session.setVideoEnabled(videoEnabled);
        // The caller's extra "INVITE" headers are added before the client dialog is created from
        // this request.
        session.addInviteHeaders(invite);
        Dialog2 dialog = Dialog2.createClientDialog(invite, target, session);
        // The session takes every dialog callback, while authentication challenges go to the
        // account.
        dialog.setClientDialogCallbacks(session);
        dialog.setOpenDialogCallbacks(session);
        dialog.setAuthCallbacks(account);
        dialog.setServerReferCallbacks(session);
        dialog.setClientReferCallbacks(session);
        dialog.setPrackHandler(session);
        dialog.setStateListener(session);
        session.dialog = dialog;
        // The call is held from now on, though the INVITE is not sent until invite().
        sessions.add(session);
        return session;
    }

    /** Asks the far end of remote to call the far end of answer in its place (REFER with Replaces). */
    public void attendedTransfer(CallSession answer, CallSession remote) throws TransportException {
        DialogId id = answer.getDialog().getDialogId();
        SipUriBuilder target = (SipUriBuilder) answer.getDialog().getRemoteAddress().getUri().clone();
        // The Replaces value escapes '@' as %40, ';' as %3B and '=' as %3D: Call-ID a@h with
        // remote tag r and local tag l gives "?Replaces=a%40h%3Bto-tag%3Dr%3Bfrom-tag%3Dl" after
        // answer's remote URI.
        remote.refer(target + "?Replaces=" + id.getValue().replace("@", "%40") + "%3Bto-tag%3D" + id.getRemoteTag()
                + "%3Bfrom-tag%3D" + id.getLocalTag());
    }

    // ------------------------------------------------------------------ incoming

    @Override
    public void onMessage(SipMessage message, TransportInfo info) {
        try {
            // A message that a transaction reports as handled goes no further.
            if (TransactionRegistry.dispatch(message, info)) {
                return;
            }
            if (!message.isRequest()) {
                // A response with no transaction is handed to the dialog it matches, if any;
                // otherwise it is dropped.
                Dialog2 dialog = DialogManager.find(new DialogId(message, true));
                if (dialog != null) {
                    dialog.onRequest(message, info);
                }
                return;
            }
            SipRequest request = (SipRequest) message;
            String method = request.getMethod();
            // A To tag marks a request within a dialog.
            if (request.getToHeader().hasParameter("tag")) {
                Dialog2 dialog = DialogManager.find(new DialogId(request, true));
                if (dialog != null) {
                    dialog.onRequest(request, info);
                } else if (!method.equals("ACK")) {
                    // An in-dialog request whose dialog is unknown gets 481; an ACK gets no
                    // answer, since ACK is never answered.
                    new ServerTransaction(request, info, null).sendResponse(MessageFactory.createResponse(request, 481));
                }
            } else if (method.equals("INVITE")) {
                incomingCall(request, info);
            } else if (!method.equals("ACK")) {
                // OPTIONS gets 200 only when optionEnabled is set; of other methods only MESSAGE
                // and NOTIFY get 200, so an INFO or SUBSCRIBE with no To tag gets 405.
                boolean ok = method.equals("OPTIONS") ? optionEnabled : method.equals("MESSAGE") || method.equals("NOTIFY");
                new ServerTransaction(request, info, null).sendResponse(MessageFactory.createResponse(request, ok ? 200 : 405,
                        ok ? null : "Method Not Allowed", null));
                // The listener sees a MESSAGE only after the 200 has been sent.
                if (method.equals("MESSAGE") && stackListener != null) {
                    stackListener.onMessage(request);
                }
            }
        } catch (TransportException | RuntimeException e) {
            LogUtils.logErrorException(TAG, "incoming message " + message.toLogString(true), e);
        }
    }

    private void incomingCall(SipRequest invite, TransportInfo info) throws TransportException {
        ServerInviteTransaction transaction = new ServerInviteTransaction(invite, info);
        // An incoming call is tied to the first account, or to none when no account is configured.
        Account2 account = accounts.isEmpty() ? null : accounts.get(0);
        String localHost = info.getCurrentListenPoint().getAddress().getHostAddress();
        CallSession session = new CallSession(this, account, invite, true, localHost, null);
        Dialog2 dialog = Dialog2.createServerDialog(transaction, session);
        dialog.setAuthCallbacks(account);
        dialog.setServerReferCallbacks(session);
        dialog.setPrackHandler(session);
        dialog.setStateListener(session);
        session.dialog = dialog;
        // 100 Trying goes out before the capacity check, so a caller that is then refused still
        // receives it.
        dialog.sendResponse(MessageFactory.createResponse(invite, 100, "Trying", null));
        // With maxSessions 2 and two calls held, a third INVITE is answered 486 and the session is
        // never added to sessions.
        if (sessions.size() >= maxSessions) {
            session.reject(486);
            return;
        }
        sessions.add(session);
        // setSessionListener must have been called before calls arrive; the listener receives the
        // session and null.
        stateListener.onIncomingSession(session, null);
    }
}
