package com.oblezo.android.pico.login;

import com.oblezo.android.pico.c2dm.C2dmUtils;
import com.oblezo.log.LogUtils;

/**
 * Closes the push side of a shutdown: stops the push service, then lets the waiting shutdown go
 * on and ends the process once the SIP side has closed too.
 */
final class ShutdownTask implements Runnable {

    @Override
    public void run() {
        try {
            C2dmUtils.stopPushService();
        } catch (Throwable t) {
            LogUtils.logErrorException("BasePicoStart", "stop push", t);
        }
        BasePicoStart.pushExited = true;
        synchronized (BasePicoStart.waitLock) {
            BasePicoStart.waitLock.notifyAll();
        }
        BasePicoStart.killIfExited();
    }
}
