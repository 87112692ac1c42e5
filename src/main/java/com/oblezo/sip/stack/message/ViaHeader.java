package com.oblezo.sip.stack.message;

/**
 * The Via header: SIP/2.0/transport host[:port] with branch, rport, received and maddr
 * parameters.
 */
public class ViaHeader extends SipHeader {
    private String transport;
    private String host;
    private int port = -1;

    public ViaHeader() {
        super("Via");
    }

    /** port -1 leaves the port out */
    public ViaHeader(String transport, String host, int port) {
        this();
        this.transport = transport;
        this.host = host;
        this.port = port;
    }

    @Override
    protected void parseValue(String value) {
        int semi = indexOfUnquoted(value, ';', 0);
        String head = semi < 0 ? value : value.substring(0, semi);
        int slash = head.lastIndexOf('/');
        String rest = head.substring(slash + 1).trim();
        int space = rest.indexOf(' ');
        transport = rest.substring(0, space).trim().toUpperCase();
        int[] p = new int[1];
        host = SipUriBuilder.splitHostPort(rest.substring(space + 1), p);
        port = p[0];
        parseParameters(value, semi < 0 ? value.length() : semi);
    }

    @Override
    protected String formatValue() {
        return "SIP/2.0/" + transport + " " + host + (port >= 0 ? ":" + port : "") + formatParameters();
    }

    public final String getTransport() { return transport; }
    public final String getHost() { return host; }
    public final boolean hasPort() { return port >= 0; }
    /** -1 when the Via has no port */
    public final int getPort() { return port; }

    /** The rport value, or -1 when rport is absent or has no value yet. */
    public final int getRport() {
        String r = getParameter("rport");
        return r == null || r.length() == 0 ? -1 : Integer.parseInt(r);
    }

    public final String getBranch() {
        return getParameter("branch");
    }
}
