package com.oblezo.tls;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/** A local address and port on which one transport receives. */
public abstract class ListenEndpoint {
    InetAddress address;
    int port;
    /** the subnet of the configured listen point */
    int subnet;
    volatile boolean closed;

    public abstract TransportType getTransport();

    public final InetAddress getAddress() {
        return address;
    }

    public final int getPort() {
        return port;
    }

    public final InetSocketAddress getSocketAddress() {
        return new InetSocketAddress(address, port);
    }

    public final int getSubnet() {
        return subnet;
    }

    final void setSubnet(int subnet) {
        this.subnet = subnet;
    }

    public final boolean isClosed() {
        return closed;
    }

    /** Marks the endpoint closed; TransportInfos that hold it no longer use it. */
    final void close() {
        closed = true;
    }

    public final boolean isSameAs(ListenEndpoint other) {
        return getTransport() == other.getTransport() && port == other.port && address.equals(other.address);
    }

    @Override
    public String toString() {
        return getTransport() + "/" + address.getHostAddress() + ":" + port + (closed ? " closed" : "");
    }
}
