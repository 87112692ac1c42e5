/*
 * Runs one TCP connection on its own thread. An outgoing connection is made without a socket and
 * opens only in connect(); an incoming one opens in its constructor. run() parses messages while
 * state is 1 and refreshes the expire time on each read, so ConnectionTable's idle job keeps the
 * connection. It hands each message to a ReceiveTask on TcpTransport's executor. A parse or I/O
 * error ends the loop, and then the connection closes, leaves the table and tells its listener.
 */
package com.oblezo.tls;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipRequest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One TCP connection, incoming or outgoing, with its own receiver thread. States: 0 created
 * (outgoing, before connect), 1 open, 2 closed. A CRLF CRLF ping on an incoming connection is
 * answered by a CRLF pong.
 */
final class TcpConnection extends Thread {
    private final boolean incoming;
    private final TransportInfo transportInfo;
    /**
     * Volatile because close() may set 2 from another thread while run() tests it.
     */
    private volatile int state;
    /**
     * Read by ConnectionTable's idle job.
     */
    private volatile long expireTime;
    private Socket socket;
    private OutputStream outputStream;
    private InputStream inputStream;
    private ConnectionListener listener;

    /** outgoing: no socket until connect() */
    TcpConnection(TransportInfo transportInfo) {
        incoming = false;
        this.transportInfo = transportInfo;
        // The idle clock starts at construction, so a connection that is never connected still
        // expires.
        refreshExpireTime();
    }

    TcpConnection(Socket socket, TcpListenPoint point) throws IOException {
        incoming = true;
        this.socket = socket;
        transportInfo = new TransportInfo(socket.getInetAddress(), socket.getPort(), point);
        refreshExpireTime();
        initSocket();
    }

    private void initSocket() throws IOException {
        // Reads block without a time limit; idleness is handled by the expire time instead.
        socket.setSoTimeout(0);
        outputStream = socket.getOutputStream();
        inputStream = new BufferedInputStream(socket.getInputStream());
        state = 1;
        setName(toString());
    }

    /** Opens the socket from the TCP listen point's address; the receiver is not started. */
    final void connect() throws IOException {
        TransportAddress destination = transportInfo.getCurrentRemoteAddress();
        socket = new Socket();
        // Port 0 lets the system pick a free port on the TCP listen point's address.
        socket.bind(new InetSocketAddress(transportInfo.getListenPoint(TransportType.TCP).getAddress(), 0));
        // connect takes milliseconds, so a socket timeout of 2000 allows 20000 ms.
        socket.connect(new InetSocketAddress(destination.address, destination.port), TcpTransport.getSocketTimeout() * 10);
        initSocket();
    }

    final int getConnectionState() {
        return state;
    }

    final TransportInfo getTransportInfo() {
        return transportInfo;
    }

    final Socket getSocket() {
        return socket;
    }

    final long getExpireTime() {
        return expireTime;
    }

    final void refreshExpireTime() {
        expireTime = System.currentTimeMillis() + TcpTransport.getIdleTimeout();
    }

    final void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    final void sendMessage(SipMessage msg) throws IOException {
        // Needs an open connection, because outputStream is null before that. The lock keeps
        // messages and pongs written from different threads from interleaving.
        synchronized (outputStream) {
            msg.writeTo(outputStream);
            outputStream.flush();
        }
    }

    final void close() {
        if (state != 2) {
            // The state is set before the socket is closed, so the reader's IOException is not
            // logged. Throwable is caught, which also covers a socket that was never made.
            state = 2;
            try {
                socket.close();
            } catch (Throwable t) {
                // already closed
            }
        }
    }

    @Override
    public final void run() {
        // A bare CRLF parses to null, and halfPing pairs them so a pong follows every second one.
        // Example: CRLF then CRLF first sets halfPing true, then answers and sets it false.
        boolean halfPing = false;
        while (state == 1) {
            SipMessage msg;
            try {
                msg = SipMessage.parse(inputStream, false);
                refreshExpireTime();
                if (msg == null) {
                    // CRLF keep-alive: the second CRLF of a ping on an incoming connection is answered
                    if (incoming && TcpTransport.isCrlfKeepAliveEnabled() && halfPing) {
                        synchronized (outputStream) {
                            outputStream.write(TlsConnection.crlf);
                            outputStream.flush();
                        }
                    }
                    halfPing = !halfPing;
                    continue;
                }
                // A real message restarts the CRLF pairing.
                halfPing = false;
                msg.completeParsing();
                if (msg.isRequest()) {
                    TransportManager.checkVia((SipRequest) msg, transportInfo);
                }
            } catch (TransportException e) {
                LogUtils.logErrorException("TcpReceive", getName() + " parsing error: ", e);
                break;
            } catch (IOException e) {
                if (state != 2) {
                    LogUtils.logDebug("TcpReceive", getName() + " input stream is closed: " + e.getMessage());
                }
                break;
            }
            LogUtils.logDebug("TcpReceive", "\r\n========== Received =========\r\n= transport TCP\r\n= remote "
                    + socket.getInetAddress().getHostAddress() + ':' + socket.getPort() + "\r\n" + msg);
            TcpTransport.receivedCount.incrementAndGet();
            // Handling runs on the executor, so this thread goes back to reading at once.
            TcpTransport.getExecutor().execute(new ReceiveTask(msg, transportInfo));
        }
        close();
        // Removal matches this object, so a newer connection under the same key stays.
        TcpTransport.getConnections().remove(this);
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public final String toString() {
        TransportAddress remote = transportInfo.getCurrentRemoteAddress();
        return "TcpConnection" + (incoming ? "(s) " : "(c) ") + "remote: " + remote.address.getHostAddress() + ':'
                + remote.port + " state=" + state;
    }
}
