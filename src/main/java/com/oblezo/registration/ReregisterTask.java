package com.oblezo.registration;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.TransportException;

/** Sends the next REGISTER of a client: the refresh before expiry, or a relogin. */
final class ReregisterTask implements Runnable {
    private final RegistrationClient client;
    volatile boolean cancelled;

    ReregisterTask(RegistrationClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        if (!cancelled) {
            try {
                client.sendRegister(true, false);
            } catch (TransportException e) {
                LogUtils.logErrorException("MVRegClnt", "re-REGISTER", e);
            }
        }
    }
}
