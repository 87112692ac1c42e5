package com.oblezo.tls;

/** Told about a TCP or TLS connection to a peer: that it is there, and when it closes. */
public interface ConnectionListener {

    void onConnected();

    void onClosed();
}
