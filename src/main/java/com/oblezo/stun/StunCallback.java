package com.oblezo.stun;

import java.net.InetSocketAddress;

/** Told the address that a STUN server saw the request come from. */
public interface StunCallback {

    void onMappedAddress(InetSocketAddress address);
}
