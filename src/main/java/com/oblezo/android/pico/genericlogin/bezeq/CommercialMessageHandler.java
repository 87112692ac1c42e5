package com.oblezo.android.pico.genericlogin.bezeq;

import com.oblezo.log.LogUtils;

/**
 * Told when the user opens a Bezeq commercial message from its notification (the receivers of
 * CommercialMessageNotifier's notification); no service here takes the news further, so it is
 * logged.
 */
public final class CommercialMessageHandler {

    private static CommercialMessageHandler instance;

    private CommercialMessageHandler() {
    }

    public static synchronized CommercialMessageHandler getInstance() {
        if (instance == null) {
            instance = new CommercialMessageHandler();
        }
        return instance;
    }

    public void handleMessage(String id) {
        LogUtils.logDebug("CommercialMessageHandler", "commercial message opened: " + id);
    }
}
