package com.oblezo.tls;

import javax.net.ssl.SSLSocket;

/** Sets up each outgoing TLS socket before its handshake. */
public interface SocketConfigurator {

    void configure(SSLSocket socket);
}
