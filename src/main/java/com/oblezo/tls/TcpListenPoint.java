/*
 * Wraps a bound TCP server socket with its address and port; when TcpTransport keep-alive is
 * enabled, it also starts a TcpAcceptThread that accepts client connections on that socket.
 */
package com.oblezo.tls;

import java.net.InetAddress;
import java.net.ServerSocket;

public final class TcpListenPoint extends ListenEndpoint {
    ServerSocket serverSocket;
    TcpAcceptThread acceptThread;

    TcpListenPoint(InetAddress address, int port, ServerSocket serverSocket) {
        this.address = address;
        this.port = port;
        this.serverSocket = serverSocket;
        if (TcpTransport.isKeepAliveEnabled()) {
            acceptThread = new TcpAcceptThread(this);
            acceptThread.start();
        }
    }

    @Override
    public final TransportType getTransport() {
        return TransportType.TCP;
    }
}
