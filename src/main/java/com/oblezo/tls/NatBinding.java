package com.oblezo.tls;

import java.net.InetSocketAddress;

/** The public address that a NAT gives the UDP listen point, for Via and Contact. */
public interface NatBinding {

    InetSocketAddress getBindingAddress();
}
