/*
 * A thread that calls one transaction's onTimeout() when it is started.
 */
package com.oblezo.transaction;

final class TimeoutThread extends Thread {
    Transaction transaction;

    public TimeoutThread(Transaction transaction) {
        super("TimeoutThread");
        this.transaction = transaction;
    }

    @Override
    public final void run() {
        transaction.onTimeout();
    }
}
