/*
 * SIP call-ended listener for the connected activity. It logs the end and posts a runnable that
 * checks the remaining dialogs, without passing on the end reason or code.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.events.SipStateListener;
import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.message.CallEndReason;

final class TerminatedCallCallbackListener implements SipStateListener {
    final ConnectedActivity activity;

    TerminatedCallCallbackListener(ConnectedActivity activity) {
        this.activity = activity;
    }

    public final void onCallEnded(CallEndReason paramCallEndReason, int paramInt) {
        LogUtils.logInfo("Connected", "terminatedCallCallBack");
        // Without a handler, the end event is only logged and has no UI effect.
        if (activity.handler != null) {
            activity.handler.post(new CallTerminatedRunnable(this));
        }
    }
}
