/*
 * SIP call-ended listener for the calling activity. During a GSM call it does nothing. If other
 * dialogs remain, it switches to the connected screen; otherwise it posts a runnable that handles
 * the end reason.
 */
package com.oblezo.android.pico;

import android.content.Intent;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.events.SipStateListener;
import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.message.CallEndReason;

final class TerminatedCallListener implements SipStateListener {
    final CallingActivity activity;

    TerminatedCallListener(CallingActivity activity) {
        this.activity = activity;
    }

    public final void onCallEnded(CallEndReason reason, int reasonCode) {
        if (!PhoneCommands.isInGsmCall()) {
            // Remaining dialog ids mean another call is still up, so the connected screen takes
            // over right away on the delivering thread.
            if (!PhoneCommands.getDialogIds().isEmpty()) {
                Intent i = new Intent(activity, ConnectedActivity.class);
                activity.startActivity(i);
                activity.finish();
            } else {
                LogUtils.logInfo("Calling", "terminatedCall, reasonCode = " + reasonCode);
                if (activity.handler != null) {
                    // The runnable takes the code before the reason, the reverse of this
                    // callback's parameter order.
                    activity.handler.post(new TerminatedCallRunnable(this, reasonCode, reason));
                }
            }
        }
    }
}
