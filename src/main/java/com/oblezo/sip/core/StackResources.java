package com.oblezo.sip.core;

import org.xbill.DNS.Lookup;

/**
 * What the SIP stack holds while it is set up: the answers its resolver cached while the
 * configuration was loaded, dropped once it is loaded so that the next lookups are fresh.
 */
public final class StackResources {

    private StackResources() {
    }

    public static void release() {
        Lookup.refreshDefault();
    }
}
