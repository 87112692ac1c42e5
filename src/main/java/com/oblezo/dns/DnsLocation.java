package com.oblezo.dns;

/** One resolved target of a SIP URI: scheme (sip or sips), IP address text, port and transport. */
public final class DnsLocation {
    private final String protocol;
    private final String host;
    private final int port;
    private final String transport;

    public DnsLocation(String protocol, String host, int port, String transport) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.transport = transport;
    }

    public String getProtocol() { return protocol; }
    public String getHost() { return host; }
    public int getPort() { return port; }
    public String getTransport() { return transport; }

    @Override
    public String toString() {
        return protocol + ":" + host + ":" + port + ";transport=" + transport;
    }
}
