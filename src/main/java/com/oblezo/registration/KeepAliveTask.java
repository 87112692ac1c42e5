package com.oblezo.registration;

import com.oblezo.sip.stack.util.Scheduler;
import com.oblezo.sip.util.ScheduledTask;

/** Sends the UDP keep-alive of a registration, again every keep-alive interval until cancelled. */
final class KeepAliveTask implements Runnable {
    private final RegistrationClient client;
    volatile boolean cancelled;

    KeepAliveTask(RegistrationClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        if (!cancelled) {
            client.sendKeepAlive();
            Scheduler.schedule(new ScheduledTask(this, false), RegistrationClient.getKeepAliveInterval());
        }
    }
}
