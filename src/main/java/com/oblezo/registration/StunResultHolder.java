/*
 * Hands the address a STUN server reported for one connection back to whoever created it, through
 * slot 0 of the array passed in; connectionId only tags the log line.
 */
package com.oblezo.registration;

import com.oblezo.log.LogUtils;
import com.oblezo.stun.StunCallback;

import java.net.InetSocketAddress;

/** Puts the address that the STUN server saw into holder[0]. */
final class StunResultHolder implements StunCallback {
    private final long connectionId;
    private final InetSocketAddress[] holder;

    StunResultHolder(long connectionId, InetSocketAddress[] holder) {
        this.connectionId = connectionId;
        this.holder = holder;
    }

    @Override
    public void onMappedAddress(InetSocketAddress address) {
        LogUtils.logDebug("MVRegClnt", "STUN " + connectionId + " mapped address " + address);
        // Each call overwrites slot 0, so the last reported address wins; the array needs at least
        // one element.
        holder[0] = address;
    }
}
