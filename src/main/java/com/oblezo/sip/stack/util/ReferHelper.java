package com.oblezo.sip.stack.util;

/** Holds the last refer-related request (REFER, NOTIFY or SUBSCRIBE) or server transaction that a dialog took. */
public final class ReferHelper {
    private static volatile Object last;

    private ReferHelper() {
    }

    public static void register(Object requestOrTransaction) {
        last = requestOrTransaction;
    }
}
