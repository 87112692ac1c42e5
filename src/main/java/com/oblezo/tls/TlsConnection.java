/*
 * One TLS connection to a peer, which is also the thread that reads incoming SIP messages from it.
 * An outgoing connection is built from a TransportInfo in state 0 (created) and opened by
 * connect(). An incoming one gets an accepted SSLSocket and opens in its constructor. Both go
 * through initSocket, which runs the handshake, sets the streams and moves to state 1 (open);
 * run() exits at once unless the state is open. Read messages go to the transport executor as
 * ReceiveTasks, and bare CRLFs are handled as keep-alive. The end of run() closes the connection
 * (state 2), removes it from TlsTransport's table and calls closeListener if one is present.
 */
package com.oblezo.tls;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.util.Scheduler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;

public final class TlsConnection extends Thread {
    /**
     * Local end of the socket, set in initSocket; it is null before that, which is why toString
     * checks it before printing.
     */
    private InetAddress localAddress;

    private int localPort;

    /**
     * just opened connection, use this state. wait for connect
     */
    static final int CONNECTION_STATE_CREATED = 0;

    /**
     * connection opened, used, inactive some time, not closed yet
     */
    static final int CONNECTION_OPEN = 1;

    /**
     * connection destroyed, can't use more
     */
    static final int CONNECTION_CLOSED = 2;

    /**
     * time in millis when connection expires
     */
    private long expireTime;

    /**
     * connection state
     */
    private int state;

    /**
     * such connection used for input connection
     */
    private boolean incoming;

    /**
     * set connection socket only for incoming connection or
     * after creating outgoing connection.
     */
    private SSLSocket socket;

    /**
     * Key under which the table stores this connection, and the source of the remote address used
     * by connect and in logs; for outgoing connections it is the clone made by the table.
     */
    private TransportInfo transportInfo;

    /**
     * stream to client on a socket
     */
    private OutputStream outputStream;

    /**
     * stream from client on a socket
     */
    private InputStream inputStream;

    /**
     * Being in connection table and used by client: Set inUse=true.
     * Not in connection table: inUse=false.
     */
    private boolean inUse;

    /**
     * Task sending pings and closing connection if no pong received in wait period
     */
    private TlsKeepAliveJob keepAliveJob;

    /**
     * Called once at the end of run(), after the connection is closed and removed from the table;
     * when it is null, no one is told.
     */
    private ConnectionListener closeListener;

    /**
     * A single CRLF is the pong written back for a ping, and crlfCrlf is the ping that outgoing
     * connections send.
     */
    static final byte[] crlf = new byte[]{13, 10};
    static final byte[] crlfCrlf = new byte[]{
            (byte) '\r', (byte) '\n', (byte) '\r', (byte) '\n'};

    /**
     * Outgoing connection: there is no socket yet, so the state stays created until connect(). The
     * expire time starts at now plus the idle timeout, so the expiry job can drop a connection
     * that is never used.
     */
    TlsConnection(TransportInfo transportInfo) {
        incoming = false;
        refreshExpireTime();
        this.transportInfo = transportInfo;
        state = CONNECTION_STATE_CREATED;
    }

    ////////////////////////////////////////////////////////////
    // constructor for incoming connection

    TlsConnection(SSLSocket socket, TlsListenPoint point) throws IOException {
        // Incoming connection: the remote address comes from the accepted socket, and initSocket
        // runs the handshake here, so a failed handshake throws IOException out of the
        // constructor.
        refreshExpireTime();
        incoming = true;
        this.socket = socket;
        this.transportInfo = new TransportInfo(socket.getInetAddress(), socket.getPort(), point);
        initSocket();
    }

    /**
     * Locks on outputStream just as sendMessage does, so a ping or pong can't be interleaved with
     * a SIP message written by another thread.
     */
    private void writeBytes(byte[] bytes) throws IOException {
        synchronized (outputStream) {
            outputStream.write(bytes, 0, bytes.length);
            outputStream.flush();
        }
    }

    private String stateName() {
        switch (state) {
            case CONNECTION_STATE_CREATED:
                return "created";
            case CONNECTION_OPEN:
                return "open";
            case CONNECTION_CLOSED:
                return "closed";
            default:
                return "illegal state:" + state;
        }
    }

    /**
     * The handshake must finish before the read timeout and streams are set. The state becomes
     * open only after the streams exist, because sendMessage, writeBytes and run() all use them.
     */
    private void initSocket() throws IOException {
        localAddress = socket.getLocalAddress();
        localPort = socket.getLocalPort();

        socket.startHandshake();
        LogUtils.logDebug("TlsConnection", "handshake complete");

        socket.setSoTimeout(TlsTransport.getSoTimeout());
        outputStream = socket.getOutputStream();
        inputStream = new BufferedInputStream(new DecodingInputStream(socket.getInputStream()));

        state = CONNECTION_OPEN;
        setName(toString());

        // Only outgoing connections send pings, and only while TlsTransport.isKeepAliveEnabled().
        if (!incoming && TlsTransport.isKeepAliveEnabled()) {
            startKeepAliveTimer();
        }
    }

    /**
     * Restarts pinging: it cancels any pending job and schedules a fresh one after the ping
     * interval, so each pong pushes the next ping a full interval away. An interval of 0 schedules
     * nothing and leaves any existing job untouched.
     */
    private void startKeepAliveTimer() {
        long period = TlsTransport.getPingInterval();
        if (period != 0) {
            if (LogUtils.isLoggable(3)) {
                LogUtils.logDebug("TlsKeepAlive", "start timer" + toString());
            }
            if (keepAliveJob != null) {
                Scheduler.cancel(keepAliveJob);
            }
            keepAliveJob = new TlsKeepAliveJob(this);
            Scheduler.schedule(keepAliveJob, period);
        }
    }

    /**
     * Used on keep-alive failures, where run() may still be blocked reading. Removing the
     * connection here keeps the table from handing out this closed connection.
     */
    private void closeAndUnregister() {
        close();
        TlsTransport.getConnections().removeConnection(this);
    }

    /**
     * State of connection
     *
     * @return #CONNECTION_STATE_CREATED or #CONNECTION_OPEN or #CONNECTION_CLOSED
     */
    final int getConnectionState() {
        return state;
    }

    ////////////////////////////////////////////////////////////
    // methods of outgoing connection

    final void sendMessage(SipMessage msg) throws TransportException, IOException {
        // Holds the output-stream lock across tracing, writing and flushing, so a whole message
        // goes out before any other write. It needs an opened connection, because only initSocket
        // sets outputStream.
        synchronized (outputStream) {
            if (TransportManager.tracing) {
                TransportManager.logMessage(socket, msg);
            }
            msg.writeTo(outputStream);
            outputStream.flush();
        }
    }

    /**
     * Set by the table when it stores the connection and cleared when it drops it;
     * removeConnection acts only while this is true, so a second removal does nothing.
     */
    final void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    final boolean isInUse() {
        return inUse;
    }

    final TransportInfo getTransportInfo() {
        return transportInfo;
    }

    final long getExpireTime() {
        return expireTime;
    }

    final SSLSocket getSocket() {
        return socket;
    }

    /**
     * Connection will live more time. Refresh expireTime if connection active.
     */
    final void refreshExpireTime() {
        // Example: with an idle timeout of 300000 ms, a message read at time T keeps the
        // connection until T+300000; the expiry job closes it once the current time passes that
        // value.
        expireTime = System.currentTimeMillis() + TlsTransport.getIdleTimeout();
    }

    /**
     * Create and connect socket. Do not start receiver thread.
     *
     * @throws IOException if cannot open socket
     */
    final void connect() throws IOException {
        // Binds the client socket to the listen point's address with port 0, so the system picks
        // the local port. The peer is the transport info's current remote address.
        TransportAddress destination = transportInfo.getCurrentRemoteAddress();
        ListenEndpoint listenPoint = transportInfo.getListenPoint(TransportType.TLS);

        socket = (SSLSocket) TlsTransport.getClientSocketFactory().createSocket(destination.address, destination.port,
                listenPoint.getAddress(), 0);
        // Configuration is applied before initSocket, so it is in place for the handshake.
        TlsTransport.socketConfigurator.configure(socket);
        LogUtils.logDebug("TlsConnection", "open tls client socket: remoteHost=" + destination.address.getHostAddress() +
                " remotePort=" + destination.port + " localHost=" + socket.getLocalAddress() +
                " localPort=" + socket.getLocalPort());
        initSocket();
        // The certificate must name the host that the address was asked for (its IP when asked by IP).
        String host = new InetSocketAddress(destination.address, destination.port).getHostString();
        // getHostString gives the name the address was created with, or its literal IP if it has
        // none, and the verifier checks it against the session's certificate.
        // SSLPeerUnverifiedException is an IOException, so callers handle a mismatch like any
        // other connect failure.
        if (TlsTransport.isVerifyHostname() && !new DefaultHostnameVerifier().verify(host, socket.getSession())) {
            throw new SSLPeerUnverifiedException("certificate does not name " + host);
        }
        LogUtils.logDebug("TlsConnection", "tls connection established");
    }

    /**
     * Only the first call does any work: it cancels the keep-alive job, marks the state closed and
     * closes the input, output and socket, each in its own try so one failure doesn't skip the
     * rest. The state is set to closed before the streams close, so the reader in run() sees it
     * and logs the failed read at debug level.
     */
    final void close() {
        if (state != CONNECTION_CLOSED) {
            if (keepAliveJob != null) {
                if (LogUtils.isLoggable(3)) {
                    LogUtils.logDebug("TlsKeepAlive", "stop timer" + toString());
                }
                Scheduler.cancel(keepAliveJob);
                keepAliveJob = null;
            }
            state = CONNECTION_CLOSED;
            try {
                inputStream.close();
                inputStream = null;
            } catch (Throwable t) {
                // do nothing
            }
            try {
                outputStream.close();
                outputStream = null;
            } catch (Throwable t) {
                // do nothing
            }
            try {
                socket.close();
                socket = null;
            } catch (Throwable t) {
                // do nothing
            }
            socket = null;
        }
    }

    ////////////////////////////////////
    // TlsKeepAlive implementation
    ////////////////////////////////////

    public final void sendPing() {
        // Called by TlsKeepAliveJob. A failed write closes and unregisters the connection instead
        // of throwing back into the job.
        if (LogUtils.isLoggable(3)) {
            LogUtils.logDebug("TlsKeepAlive", "send PING " + toString());
        }
        try {
            writeBytes(TlsConnection.crlfCrlf);
        } catch (Throwable e) {
            LogUtils.logErrorException("TlsKeepAlive", "Cannot send PING " + toString(), e);
            closeAndUnregister();
        }
    }

    public final void onPongTimeout() {
        if (LogUtils.isLoggable(3)) {
            LogUtils.logDebug("TlsKeepAlive", "Pong timeout, close connection " + toString());
        }
        // keepAliveJob is cleared first so that close() doesn't cancel the very job that is
        // calling this method.
        keepAliveJob = null;
        closeAndUnregister();
    }

    ////////////////////////////////////////////////////////////
    // run command - common receiver for client/server connections

    @Override
    public final void run() {
        if (LogUtils.isLoggable(3)) {
            LogUtils.logDebug("TlsConnection", getName() + " started connection thread...");
        }
        // Only an opened connection may run, so start() must come after initSocket, which runs in
        // the constructor or in connect().
        if (state != CONNECTION_OPEN) {
            LogUtils.logError("TlsConnection", "Wrong state to run connection thread: "
                    + stateName() + ". Expected OPEN.");
            return;
        }
        // halfPing marks an incoming CRLF that is waiting for its pair; any full message resets
        // it.
        boolean halfPing = false;
        loop:
        while (state != CONNECTION_CLOSED) {
            SipMessage msg;
            try {
                // parse returns null for a bare CRLF, which the loop treats as keep-alive. Any
                // read, CRLF or message, refreshes the expire time.
                msg = SipMessage.parse(inputStream, false);
                refreshExpireTime();
                if (msg == null) {
                    // input null is CRLF keep-alive
                    if (!TlsTransport.isKeepAliveEnabled()) {
                        LogUtils.logWarn("TlsKeepAlive", "incoming CRLF ignored");
                    } else if (incoming) {
                        // in input connection, the first CRLF is a half ping, the second one completes the ping
                        if (halfPing) {
                            // Example: an incoming peer sends CRLFCRLF. The first null sets
                            // halfPing, and the second writes one CRLF back as the pong and clears
                            // the flag.
                            try {
                                if (LogUtils.isLoggable(3)) {
                                    LogUtils.logDebug("TlsKeepAlive", "incoming PING, send PONG " + toString());
                                }
                                writeBytes(crlf);
                            } catch (Throwable e) {
                                LogUtils.logErrorException("TlsKeepAlive", "exception during sending PONG " + toString(), e);
                                closeAndUnregister();
                            }
                            halfPing = false;
                        } else {
                            if (LogUtils.isLoggable(3)) {
                                LogUtils.logDebug("TlsKeepAlive", "incoming HALF PING " + toString());
                            }
                            halfPing = true;
                        }
                    } else {
                        // in output connection, treat CRLF as pong response
                        if (LogUtils.isLoggable(3)) {
                            // On the outgoing side any CRLF counts as the pong:
                            // startKeepAliveTimer cancels the job waiting for it and schedules the
                            // next ping a full interval later.
                            LogUtils.logDebug("TlsKeepAlive", "incoming PONG " + toString());
                        }
                        // reset ping timer
                        startKeepAliveTimer();
                        halfPing = false;
                    }
                    continue;
                } else {
                    // Only requests are passed to checkVia along with this connection's transport
                    // info; responses are dispatched as read.
                    msg.completeParsing();
                    if (msg.isRequest()) {
                        TransportManager.checkVia((SipRequest) msg, transportInfo);
                    }
                }
            } catch (TransportException e) {
                // A parse error ends the loop, so the connection is closed and removed just as at
                // end of stream.
                LogUtils.logErrorException("TlsReceive", getName() + " parsing error: ", e);
                break;
            } catch (IOException e) {
                // A read failing after close(), or with the end-of-stream message, is logged at
                // debug level; any other I/O error is logged as an error. Both end the loop.
                if (state == CONNECTION_CLOSED || "EOF (before new message)".equals(e.getMessage())) {
                    if (LogUtils.isLoggable(3)) {
                        LogUtils.logDebugException("TlsReceive", getName() + " input stream is closed", e);
                    }
                } else {
                    LogUtils.logErrorException("TlsReceive", getName() + " receiver I/O exception", e);
                }
                break loop;
            }
            TransportAddress remote = transportInfo.getCurrentRemoteAddress();
            ListenEndpoint listenPoint = transportInfo.getListenPoint(TransportType.TLS);

            try {
                msg.getCSeq().getMethod().equals("REGISTER");
            } catch (TransportException te) {
                LogUtils.logError("TlsReceive", "cannot check cseq");
            }
            StringBuffer sb = new StringBuffer();
            sb.append("\r\n========== Received =========\r\n");
            sb.append("= transport TLS\r\n");
            sb.append("= remote ").append(remote.address.getHostAddress()).append(':').append(remote.port).append("\r\n");
            sb.append("= local  ").append(localAddress.getHostAddress()).append(':').append(localPort).append("\r\n");
            sb.append("= listen ").append(listenPoint.getAddress().getHostAddress()).append(':').append(listenPoint.getPort()).append("\r\n");
            sb.append("=============================\r\n");
            sb.append(msg.toString()).append("===============================================================\r\n");
            LogUtils.logDebug("TlsReceive", sb.toString());
            // Counts messages received over TLS.
            TlsTransport.receivedCount.incrementAndGet();

            // dispatch via executor to read next message
            ReceiveTask task = new ReceiveTask(msg, transportInfo);
            // Dispatching on the executor lets this thread go straight back to reading. halfPing
            // is cleared because a message arriving between two CRLFs breaks the ping pair.
            TlsTransport.getExecutor().execute(task);
            halfPing = false;
        }
        // close() does nothing if the connection is already closed. The removal that follows acts
        // only while the connection is in use, so it does nothing after an earlier removal by the
        // expiry job or a keep-alive failure.
        close();
        // no more using this connection - remove it
        TlsTransport.getConnections().removeConnection(this);

        if (closeListener != null) {
            closeListener.onClosed();
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TlsConnection");
        sb.append(incoming ? "(s) " : "(c) ");
        sb.append("remote: ");

        TransportAddress remote = transportInfo.getCurrentRemoteAddress();
        sb.append(remote.address.getHostAddress()).append(':').append(remote.port);
        if (localAddress != null) {
            sb.append(" local: ").append(localAddress.getHostAddress()).append(':').append(localPort);
        }
        sb.append(" listen point:");
        sb.append(transportInfo.getListenPoint(TransportType.TLS));
        sb.append(' ');
        sb.append(stateName());
        sb.append(' ');
        // Remaining life in whole seconds, never below zero: an expireTime 4500 ms ahead shows 4s,
        // and a passed one shows 0s.
        long expire = (expireTime - System.currentTimeMillis()) / 1000;
        sb.append(expire < 0 ? 0 : expire).append("s");
        return sb.toString();
    }

}//class
