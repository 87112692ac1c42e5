/*
 * A TimerTask that sends a keep-alive on each run; intervalSeconds only feeds the log line and
 * plays no part in scheduling.
 */
package com.oblezo.android.pico.c2dm;

import com.oblezo.log.LogUtils;

import java.util.TimerTask;

final class KeepAliveTimerTask extends TimerTask {

    final int intervalSeconds;

    KeepAliveTimerTask(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }

    @Override
    public final void run() {
        C2dmUtils.sendKeepAlive();

        LogUtils.logDebug("C2dmUtils", "next keep alive timer in " + intervalSeconds + "sec");
    }
}
