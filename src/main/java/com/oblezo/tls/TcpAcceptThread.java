package com.oblezo.tls;

import com.oblezo.log.LogUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

/**
 * Accepts connections for one TCP listen point, registers each one in the connection table and
 * starts its thread, until shutdown.
 */
public final class TcpAcceptThread extends Thread
{

    /**
     * listen point for which this accept thread
     */
    private TcpListenPoint listenPoint;

    /**
     * true if thread must stop
     */
    private volatile boolean stopped;

    /**
     * constructor for listen point
     *
     * @param point listen point accepted by thread
     */
    TcpAcceptThread(TcpListenPoint point) {
        super("TcpWaitConnectionThread, listen point=" + point.address.getHostAddress() + ":" + point.port);
        listenPoint = point;
    }

    /**
     * Order to stop and terminate.
     */
    void shutdown() {
        // The flag is set before the socket is closed, so the IOException from the closed socket
        // is treated as a stop and not logged as an error.
        stopped = true;
        // close server socket to break cycle at .accept()
        try {
            listenPoint.serverSocket.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    @Override
    public final void run() {
        if (LogUtils.isLoggable(3)) {
            LogUtils.logDebug("TcpWaitConnection", getName() + " started");
        }
        while (!stopped) {
            try {
                // wait, block and listen client connection
                Socket socket = listenPoint.serverSocket.accept();
                TcpConnection conn = new TcpConnection(socket, listenPoint);
                // registers connection in transport table of connections
                TcpTransport.getConnections().addConnection(conn.getTransportInfo(), conn);
                // starts connection thread
                conn.start();
                if (LogUtils.isLoggable(3)) {
                    LogUtils.logDebug("TcpConnection", "Incoming tcp connection: " + conn);
                }
            } catch (InterruptedIOException e) {
                // do nothing
            } catch (IOException e) {
                if (!stopped) {
                    LogUtils.logErrorException("TcpWaitConnection", getName(), e);
                }
            }
        }
        if (LogUtils.isLoggable(3)) {
            LogUtils.logDebug("TcpWaitConnection", getName() + " stopped");
        }
    }
}
