/*
 * Immutable pair of a server's host name and port, set once by the constructor and read through
 * two getters.
 */
package com.oblezo.android.pico.net;

/**
 * A server's host name and port.
 */
public final class HostPort {

    private final String host;
    private final int port;

    public HostPort(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
