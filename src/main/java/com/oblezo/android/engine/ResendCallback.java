package com.oblezo.android.engine;

import com.oblezo.log.LogUtils;
import com.oblezo.registration.CallSession;
import com.oblezo.registration.SignUpSession;

/**
 * Told how an INVITE sent again (PhoneCommands.resendInvite) ended; a failed one clears the
 * session's mark.
 */
final class ResendCallback implements SignUpSession {

    @Override
    public void onModifyResult(CallSession session, boolean success) {
        LogUtils.logDebug("PhoneCommands", "resend invite " + (success ? "done" : "failed") + " " + session);
        if (!success) {
            session.reinvited = false;
        }
    }
}
