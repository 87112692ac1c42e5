package com.oblezo.transaction;

/** Where a client transaction stands with the CANCEL of its request. */
final class ProceedingStatus {
    static final int NONE = 0;
    static final int CANCEL_PENDING = 1;
    static final int CANCEL_SENT = 2;

    private ProceedingStatus() {
    }
}
