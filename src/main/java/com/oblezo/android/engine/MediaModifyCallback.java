/*
 * Handles the result of putting a call on hold for a transfer: if the hold failed it logs and
 * stops, and otherwise it sends REFER with the target address. dialogId is used only in log text.
 */
package com.oblezo.android.engine;

import com.oblezo.log.LogUtils;
import com.oblezo.registration.CallSession;
import com.oblezo.registration.SignUpSession;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.SipUriBuilder;

/**
 * The end of a blind transfer (PhoneCommands.modifyCallMedia): once the call is on hold, its far
 * end is asked to call the target number (REFER).
 */
final class MediaModifyCallback implements SignUpSession {
    private final String dialogId;
    private final String target;

    MediaModifyCallback(String dialogId, String target) {
        this.dialogId = dialogId;
        this.target = target;
    }

    @Override
    public void onModifyResult(CallSession session, boolean success) {
        if (!success) {
            LogUtils.logError("PhoneCommands", "transfer of " + dialogId + " failed: no hold");
            return;
        }
        String address = target;
        // A bare number such as 1234 becomes a SIP URI on the account's registrar, with 1234 as
        // its user part; a target that already starts with sip: or sips: is used as it is.
        if (!address.startsWith("sip:") && !address.startsWith("sips:")) {
            SipUriBuilder uri = new SipUriBuilder(PhoneCommands.getAccount().getRegistrarUri());
            uri.setUser(target);
            address = uri.toString();
        }
        try {
            session.refer(address);
        } catch (TransportException e) {
            // A transport failure is only logged; nothing here takes the call off hold again.
            LogUtils.logErrorException("PhoneCommands", "transfer of " + dialogId + " to " + target, e);
        }
    }
}
