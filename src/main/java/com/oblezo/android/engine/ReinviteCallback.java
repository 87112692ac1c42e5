package com.oblezo.android.engine;

import com.oblezo.log.LogUtils;
import com.oblezo.registration.CallSession;
import com.oblezo.registration.SignUpSession;

/**
 * Told how a re-INVITE of the phone engine ended; the new media reach it through onRtpChanged.
 */
final class ReinviteCallback implements SignUpSession {

    @Override
    public void onModifyResult(CallSession session, boolean success) {
        LogUtils.logDebug("PhoneCommands", "reinvite " + (success ? "done" : "failed") + " " + session);
    }
}
