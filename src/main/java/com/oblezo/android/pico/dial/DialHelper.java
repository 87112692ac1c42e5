package com.oblezo.android.pico.dial;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.log.LogUtils;
import com.oblezo.ws.settings.LoginSettings;

/**
 * Calls through the remote SIP account that the login result names (remote.sip.account.server):
 * the number is called at that server.
 */
public final class DialHelper {

    private DialHelper() {
    }

    public static boolean dial(String number) {
        LoginSettings.getInstance();
        String server = LoginSettings.getRemoteSipAccountServer();
        LogUtils.logDebug("DialHelper", "dial " + number + " at " + server);
        return PhoneCommands.makeCall(number + "@" + server, number, false);
    }
}
