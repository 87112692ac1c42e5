package com.oblezo.tls;

import java.net.InetAddress;

import javax.net.ssl.SSLServerSocket;

/**
 * Server socket of one TLS listen point. The accept thread exists only if incoming connections
 * were accepted when the point was built.
 */
public final class TlsListenPoint extends ListenEndpoint {
    SSLServerSocket serverSocket;
    TlsWaitConnectionThread acceptThread;

    TlsListenPoint(InetAddress address, int port, SSLServerSocket serverSocket) {
        this.address = address;
        this.port = port;
        this.serverSocket = serverSocket;
        if (TlsTransport.isAcceptIncoming()) {
            acceptThread = new TlsWaitConnectionThread(this);
            acceptThread.start();
        }
    }

    @Override
    public final TransportType getTransport() {
        return TransportType.TLS;
    }
}
