/*
 * Keeps one lazily created timer thread and an optional executor. schedule clears the canceled
 * flag and arms the job; when it fires, the job runs on the executor if set, else on the timer
 * thread, and is rearmed with the delay it returned. cancel sets the flag and cancels the pending
 * future.
 */
package com.oblezo.sip.stack.util;

import com.oblezo.log.LogUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Timer of the SIP stack: runs each RecurringJob after its delay, again after the delay it
 * returns, until it returns 0 or is canceled. Jobs run on the timer thread, or on the executor
 * once one is set.
 */
public final class Scheduler {
    private static ScheduledExecutorService timer;
    private static volatile Executor executor;

    private Scheduler() {
    }

    public static synchronized void start() {
        if (timer == null) {
            // Daemon thread, so pending jobs do not keep the JVM running.
            timer = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "Scheduler");
                t.setDaemon(true);
                return t;
            });
        }
    }

    public static void setExecutor(Executor e) {
        executor = e;
    }

    public static void schedule(RecurringJob job, long delayMillis) {
        start();
        // Clearing the flag lets a job canceled earlier be scheduled again.
        job.canceled = false;
        arm(job, delayMillis);
    }

    public static void cancel(RecurringJob job) {
        if (job != null) {
            job.canceled = true;
            if (job.future != null) {
                job.future.cancel(false);
            }
        }
    }

    /**
     * Synchronized like start, so timer is seen set here and nextRunTime and future change
     * together.
     */
    private static synchronized void arm(RecurringJob job, long delayMillis) {
        job.nextRunTime = System.currentTimeMillis() + delayMillis;
        job.future = timer.schedule(() -> fire(job), delayMillis, TimeUnit.MILLISECONDS);
    }

    private static void fire(RecurringJob job) {
        Runnable run = () -> {
            if (job.canceled) {
                return;
            }
            long next = 0;
            try {
                // A job that throws is logged and counts as 0, so it does not run again.
                next = job.runJob();
            } catch (Throwable t) {
                LogUtils.logErrorException("Scheduler", "job failed: " + job, t);
            }
            // Checking canceled again keeps a job canceled during runJob from being rearmed.
            if (next > 0 && !job.canceled) {
                arm(job, next);
            }
        };
        // Read once, so a concurrent setExecutor cannot change the executor between the check and
        // the call.
        Executor e = executor;
        if (e != null) {
            e.execute(run);
        } else {
            run.run();
        }
    }
}
