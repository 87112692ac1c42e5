package com.oblezo.sip.util;

import com.oblezo.sip.stack.util.RecurringJob;

/** Runs a task once on the Scheduler after the delay it is scheduled with. */
public final class ScheduledTask extends RecurringJob {
    private final Runnable task;

    public ScheduledTask(Runnable task, boolean retransmission) {
        super(retransmission, false);
        this.task = task;
    }

    @Override
    public long runJob() {
        task.run();
        return 0;
    }
}
