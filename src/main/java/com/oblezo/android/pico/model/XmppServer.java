package com.oblezo.android.pico.model;

/**
 * An XMPP server that the chat logs in to: its host and client port.
 */
public final class XmppServer {

    public final String host;
    public final int port;

    public XmppServer(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
