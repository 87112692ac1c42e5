package com.ixlator.android.cmms.model;

import java.util.List;

/**
 * The CallItems that an address-book upload found.
 */
public final class CallList {

    private final List entries;

    public CallList(List entries) {
        this.entries = entries;
    }

    public List getEntries() {
        return entries;
    }
}
