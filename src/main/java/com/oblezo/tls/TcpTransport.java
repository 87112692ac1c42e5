package com.oblezo.tls;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.util.EncryptionUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Static TCP transport holding listen points, a connection table and the send logic. init() must
 * run before any send, because the table is created there.
 */
public final class TcpTransport
{
    /**
     * server socket accept queue size
     */
    private static int backlog = 200;

    /**
     * table of listen points
     */
    private final static ListenPointRegistry listenPoints = new ListenPointRegistry();

    /**
     * shared executor of the transport
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * table of connections
     */
    private static ConnectionTable connections;

    /**
     * longest time accepted for read operation. Blocks server thread
     */
    private static int socketTimeout = 1000;

    /**
     * idle timeout of connections, millis
     */
    private static long idleTimeout = 300000;

    /**
     * period passed to the table of connections on init, millis
     */
    private static long keepAlivePeriod = 60000;

    private static boolean crlfKeepAliveEnabled = true;
    private static long pingInterval = 0;
    private static long pongTimeout = 0;
    private static boolean keepAliveEnabled = true;

    static final AtomicLong sentCount = new AtomicLong();
    static final AtomicLong receivedCount = new AtomicLong();

    /**
     * Initializes transport table of connections.
     * <p/>
     * Note: this method must be called before using TcpTransport
     */
    public static void init() {
        // keepAlivePeriod is read here, so setKeepAlivePeriod has effect only when called before
        // init().
        connections = new ConnectionTable(keepAlivePeriod);
    }

    /**
     * Opens the first free port in range 5060..5080.
     *
     * @throws TransportException if no port in the range can be opened
     */
    public static int openPort(InetAddress iface, int index) throws TransportException {
        // Tries 5060 through 5080 inclusive, which is 21 ports. Both an existing listen point and
        // a failed open move on to the next port.
        for (int port = 5060; port <= 5080; port++) {
            try {
                if (addListenPoint(iface, port, index)) {
                    return port;
                }
            } catch (TransportException e) {
                // try next port
            }
        }
        throw new TransportException("Can't open tcp socket in port range: 5060..5080 at host: " + iface);
    }

    /**
     * Opens listen point to receive connections from clients.
     *
     * @param host access host
     * @param port access port
     * @return false if listen point already exists
     */
    public synchronized static boolean addListenPoint(InetAddress host, int port, int index) throws TransportException {
        // Runs under the class lock, like closeListenPoint, so find-then-add cannot interleave
        // with another add or close.
        ListenEndpoint point = listenPoints.find(host, port);
        if (point != null) {
            return false;
        }
        // open TCP socket at host:port

        ServerSocket serverSocket;
        try {
            // backlog and socketTimeout are read at open time. Later setter calls affect only
            // listen points opened afterwards.
            serverSocket = new ServerSocket(port, backlog, host);
            // When idle, accept() returns with an InterruptedIOException every socketTimeout
            // millis (1000 by default), so the accept thread can re-check its stop flag.
            serverSocket.setSoTimeout(socketTimeout);
        } catch (IOException e) {
            throw new TransportException("Can't open tcp server socket, address=" + host + ":" + port, e);
        }
        // create new listen point
        TcpListenPoint tcpPoint = new TcpListenPoint(host, port, serverSocket);
        tcpPoint.setSubnet(index);
        // find returned null above under the same lock, so a failed add here is not an expected
        // path.
        if (listenPoints.add(tcpPoint)) {
            return true;
        } else {
            throw new TransportException("developing error: can't add listen point");
        }
    }

    /**
     * remove listen-point
     *
     * @param host listen host
     * @param port access port
     */
    public static synchronized boolean closeListenPoint(InetAddress host, int port) {
        // The point is taken out of the registry first, so a second call for the same address
        // returns false.
        TcpListenPoint tcpPoint = (TcpListenPoint) listenPoints.remove(host, port);
        if (tcpPoint == null) {
            return false;
        }
        // close listen point and wait thread: to break accept() method
        tcpPoint.close();
        if (tcpPoint.acceptThread != null) {
            // shutdown closes the server socket, which breaks the blocked accept(); join then
            // waits for the thread to end. If the caller is interrupted, the wait is abandoned.
            tcpPoint.acceptThread.shutdown();
            try {
                tcpPoint.acceptThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    public static void closeAllListenPoints() {
        // A failure closing one point is swallowed, so the remaining points are still closed.
        for (ListenEndpoint ep : listenPoints.getAll()) {
            try {
                closeListenPoint(ep.getAddress(), ep.getPort());
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    /**
     * Sends message to transport address over TCP. Establishes new connection if necessary.
     * Failures are reported to TransportManager.
     *
     * @param message   sip message to send
     * @param transport transport address to route message
     * @param messageId user defined id of message
     * @throws TransportException if transport error occurred
     */
    public static void sendMessage(SipMessage message, TransportInfo transport, int messageId) throws TransportException {
        // Failures after validation are reported to TransportManager and the method returns
        // normally. Only validation and a non-TCP remote end in an exception.
        transport.validate();
        TransportAddress remote = transport.getCurrentRemoteAddress();
        if (remote.transport != TransportType.TCP) {
            throw new IllegalArgumentException("No TCP transport=" + remote.transport);
        }
        // With no listen point at all, TCP counts as off line and the send is reported as failed.
        boolean ready = listenPoints.getAll().length > 0;
        if (!ready) {
            LogUtils.logError("TcpSend", "TCP transport is off line, try to send: " + transport +
                    " message:" + message.toLogString(true));
            TransportManager.handleError(messageId, transport, new RuntimeException("TCP transport is off line"));
            return;
        }
        ListenEndpoint listenPoint = transport.getListenPoint(TransportType.TCP);
        if (listenPoint.isClosed()) {
            LogUtils.logError("TcpSend", "TCP transport - listen point closed, try to send: " + transport +
                    " message:" + message.toLogString(true));
            TransportManager.handleError(messageId, transport, new RuntimeException("TCP transport - listen point closed"));
            return;
        }
        // Only a message that wants a reply may open a new connection. Otherwise an existing
        // connection must be found, or the send fails after the loop.
        boolean createIfAbsent = TransportManager.isFlagSet(messageId);
        TcpConnection conn;
        // The outer loop fetches a connection again when the found one is CLOSED. The inner loop
        // re-reads the state of the same connection.
        search:
        while ((conn = connections.getOrCreate(transport, createIfAbsent)) != null) {
            conn.refreshExpireTime();
            while (true) {
                switch (conn.getConnectionState()) {
                    case 0: // created
                        if (LogUtils.isLoggable(3)) {
                            LogUtils.logDebug("TcpConnection", "sendMessage create outgoing connection:" + conn);
                        }
                        // create connection to send message and start receiver thread
                        synchronized (conn) {
                            // Another sender may have connected while this thread waited for the
                            // lock. In that case continue re-runs the state switch.
                            if (conn.getConnectionState() != 0) {
                                continue; // state changed, check it again
                            }
                            try {
                                // The state check, connect and start all happen under the lock, so
                                // only one sender performs them for a given connection.
                                conn.connect();
                            } catch (IOException e) {
                                // Removed before closing, so later sends to this address get a new
                                // connection instead of the dead one.
                                connections.remove(conn);
                                conn.close();
                                LogUtils.logErrorException("TcpSend", "sendMessage() can't open connection:" + conn, e);
                                TransportManager.handleError(messageId, transport, e);
                                return;
                            }
                            conn.start();
                        }
                        break;
                    case 1: // open
                        if (LogUtils.isLoggable(3)) {
                            LogUtils.logDebug("TcpConnection", "sendMessage: existed OPEN connection:" + conn);
                        }
                        break;
                    case 2: // closed
                        if (LogUtils.isLoggable(3)) {
                            LogUtils.logDebug("TcpConnection", "sendMessage: found connection CLOSED, search again..." + conn);
                        }
                        // in state CLOSED: search again
                        continue search;
                    // For an unknown state value, the state is read again.
                    default:
                        continue;
                }
                // send using the connection
                try {
                    // A send error is reported, not thrown. Either way the method returns after a
                    // single attempt.
                    conn.sendMessage(message);
                    StringBuffer sb = new StringBuffer();
                    sb.append("\r\n========== Send =============\r\n");
                    sb.append("= transport TCP\r\n");
                    sb.append("= remote ").append(remote.address.getHostAddress()).append(':').append(remote.port).append("\r\n");
                    sb.append("= local  ").append(conn.getSocket().getLocalAddress().getHostAddress()).append(':').append(conn.getSocket().getLocalPort()).append("\r\n");
                    sb.append("= listen ").append(listenPoint.getAddress().getHostAddress()).append(':').append(listenPoint.getPort()).append("\r\n");
                    if (EncryptionUtils.isEncrypted(message)) {
                        sb.append("========= encrypted =========\r\n");
                    } else {
                        sb.append("=============================\r\n");
                    }
                    sb.append(message.toString()).append("===============================================================\r\n");
                    LogUtils.logDebug("TcpSend", sb.toString());
                    sentCount.incrementAndGet();
                } catch (Throwable e) {
                    LogUtils.logErrorException("TcpSend", "sendMessage() transport error, send: " + transport +
                            " message:" + message.toLogString(true), e);
                    TransportManager.handleError(messageId, transport, e);
                }
                return;
            }
        }
        // Reached only when getOrCreate returned null.
        if (LogUtils.isLoggable(5)) {
            LogUtils.logWarn("TcpConnection", "sendMessage (without CREATE) non exist connection:" + transport);
        }
        TransportManager.handleError(messageId, transport, new RuntimeException("Non exist tcp connection"));
    }

    /*
    * Checks existing connection to message destination without creating it.
    * Sets listener on existing connection for onClosed events
    *
    * @param listener - notifies when connection closed
    * @param transport - remote address with set listen point
    * @return true if connection exists and listener is attached to it
    */
    public static boolean sendOnExistingConnection(ConnectionListener listener, TransportInfo transport) {
        // Never creates a connection. A CLOSED connection (state 2) counts as absent and gets no
        // listener.
        TcpConnection conn = connections.getOrCreate(transport, false);
        if (conn != null && conn.getConnectionState() != 2) {
            conn.setListener(listener);
            return true;
        }
        return false;
    }

    public static void setIdleTimeout(long idleTimeoutMillis) {
        idleTimeout = idleTimeoutMillis;
    }

    /**
     * Read when each TcpListenPoint is constructed. Points opened earlier keep or lack their
     * accept thread.
     */
    public static void setKeepAliveEnabled(boolean keepAliveEnabled) {
        TcpTransport.keepAliveEnabled = keepAliveEnabled;
    }

    /**
     * Sets period passed to the table of connections on init.
     *
     * @param period millis
     */
    public static void setKeepAlivePeriod(long period) {
        keepAlivePeriod = period;
    }

    /**
     * set server socket queue size
     * If the queue is full, incoming connection is rejected.
     *
     * @param backlog queue size, default 200
     */
    public static void setBacklog(int backlog) {
        TcpTransport.backlog = backlog;
    }

    /**
     * The pingTimeout argument is stored as pongTimeout.
     */
    public static void setKeepAliveConfig(boolean crlfKeepAliveEnabled, long pingInterval, long pingTimeout) {
        TcpTransport.crlfKeepAliveEnabled = crlfKeepAliveEnabled;
        TcpTransport.pingInterval = pingInterval;
        TcpTransport.pongTimeout = pingTimeout;
    }

    ////////////////  Getters

    public static ConnectionTable getConnections() {
        return connections;
    }

    public static int getSocketTimeout() {
        return socketTimeout;
    }

    public static long getIdleTimeout() {
        return idleTimeout;
    }

    public static long getKeepAlivePeriod() {
        return keepAlivePeriod;
    }

    public static boolean isCrlfKeepAliveEnabled() {
        return crlfKeepAliveEnabled;
    }

    public static long getPingInterval() {
        return pingInterval;
    }

    public static long getPongTimeout() {
        return pongTimeout;
    }

    public static boolean isKeepAliveEnabled() {
        return keepAliveEnabled;
    }

    /**
     * Requires init() first, since connections is null until then.
     */
    public static void clearConnections() {
        connections.clear();
    }

    public static ListenEndpoint[] getListenPoints() {
        return listenPoints.getAll();
    }

    public static ExecutorService getExecutor() {
        return executor;
    }
}//class
