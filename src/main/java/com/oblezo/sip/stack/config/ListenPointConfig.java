package com.oblezo.sip.stack.config;

import java.net.InetAddress;

/** A configured listen point: local address, port (0 finds a free one in 5060-5080), subnet. */
public final class ListenPointConfig {
    private final InetAddress address;
    private final int port;
    private final int subnet;

    public ListenPointConfig(InetAddress address, int port, int subnet) {
        this.address = address;
        this.port = port;
        this.subnet = subnet;
    }

    public InetAddress getAddress() { return address; }
    public int getPort() { return port; }
    public int getSubnet() { return subnet; }
}
