package com.oblezo.sip.stack.util;

import java.util.concurrent.ScheduledFuture;

/**
 * A job that the Scheduler runs after a delay; runJob() returns the delay to its next run, or 0
 * when it is done.
 */
public abstract class RecurringJob {
    /** a retransmission of a message, or a keep-alive of a connection */
    final boolean retransmission;
    final boolean keepAlive;
    volatile boolean canceled;
    volatile long nextRunTime;
    ScheduledFuture<?> future;

    protected RecurringJob(boolean retransmission, boolean keepAlive) {
        this.retransmission = retransmission;
        this.keepAlive = keepAlive;
    }

    /** @return millis to the next run, 0 for none */
    public abstract long runJob();

    public final boolean isCanceled() {
        return canceled;
    }

    /** time in millis of the next run */
    public final long getNextRunTime() {
        return nextRunTime;
    }

    /** millis left to the next run */
    public final long getNextCallDelay() {
        return Math.max(0, nextRunTime - System.currentTimeMillis());
    }
}
