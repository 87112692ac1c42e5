package com.oblezo.android.pico.paltel;

import com.ixlator.android.cmms.CmmsApi;
import com.oblezo.log.LogUtils;

/**
 * Sends the app's SMS messages through the CMMS server, as the logged-in CMMS user.
 */
public final class PaltelSmsSender {

    private PaltelSmsSender() {
    }

    /**
     * @param messageId the stored message's id, for the log
     * @return whether the server took the message
     */
    public static boolean sendSms(String number, String text, long messageId) {
        try {
            // CmmsApi's sendSMS request: the user, the number and the message's text
            return CmmsApi.sendSms(CmmsApi.getUserName(), number, text);
        } catch (RuntimeException e) {
            LogUtils.logErrorException("PaltelSmsSender", "SMS " + messageId + " not sent", e);
            return false;
        }
    }
}
