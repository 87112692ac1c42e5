package com.oblezo.sip.core.message.options;

import com.oblezo.transaction.Transaction;

/**
 * How the stack writes headers: enabled, every message of the transactions is written in compact
 * form (RFC 3261 7.3.3), as some networks need to keep messages small.
 */
public final class HeaderOptions {

    private HeaderOptions() {
    }

    public static void enable() {
        Transaction.setCompactFormForced(true);
    }
}
