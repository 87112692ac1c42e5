package com.oblezo.android.pico.remote;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.incoming.IncomingCallAction;
import com.oblezo.sip.stack.message.SipHeader;
import com.oblezo.ws.settings.LoginSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers, from the remote-device popup, a call that rings on the device holding the SIP
 * account: a SIP MESSAGE to that account (the login's remote.sip.account.server) with the action.
 */
public final class RemoteCallControl {

    private RemoteCallControl() {
    }

    /** False when no remote account is set or the MESSAGE can't be sent. */
    public static boolean send(IncomingCallAction action) {
        String server = LoginSettings.getRemoteSipAccountServer();
        if (server == null || server.equals("")) {
            return false;
        }
        List<SipHeader> headers = new ArrayList<SipHeader>();
        headers.add(new SipHeader("REMOTE_SIP_MESSAGE_TYPE",
                SipMessageAction.REMOTE_SIP_MESSAGE_INCOMING_RESPONSE_ACTION.toString()));
        headers.add(new SipHeader(SipMessageKey.REMOTE_SIP_MESSAGE_RESPONSE_TYPE.toString(), action.toString()));
        return PhoneCommands.sendMessageWithHeaders(server, "".getBytes(), "text/plain", headers);
    }
}
