/*
 * Audio-engine callback for an inactive media channel. It compares the call's elapsed seconds with
 * a configured interval plus the SIP ALG RTP timeout. While the call is still inside that window,
 * it marks the call as pending and missed, then posts a runnable that offers a connection dialog.
 */
package com.oblezo.android.pico;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.media.AudioEngineConnection;
import com.oblezo.log.LogUtils;
import com.oblezo.ws.settings.LoginSettings;

final class ChannelNotActiveListener implements AudioEngineConnection.ChannelNotActiveCallback {
    final ConnectedActivity activity;

    ChannelNotActiveListener(ConnectedActivity activity) {
        this.activity = activity;
    }

    public final void channelNotActive(int paramInt) {
        // The interval is parsed from a string resource, and a non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        long algInterval = Long.valueOf
                (activity.getString(ResIds.algInterval)).longValue();
        LoginSettings.getInstance();
        // The timeout is read through a static getter and is added to the interval in the same
        // units.
        long algTime = LoginSettings.getSipAlgRtpTimeout();
        // Elapsed call time in whole seconds, taken from the shared call start time in
        // milliseconds.
        long callTime = (System.currentTimeMillis() - PhoneCommands.callStartTime) / 1000L;
        LogUtils.logDebug("Connected", "algTime: " + algTime + ", callTime" + callTime + ", algIntetval: " + algInterval);
        // Example: with interval 5 and timeout 30, a call 20 seconds in gives 35 > 20 and is
        // flagged; at 40 seconds nothing happens.
        if (algInterval + algTime > callTime) {
            PhoneCommands.pendingCallFlag = true;
            PhoneCommands.lastCallMissed = true;
            if (activity.handler != null) {
                activity.handler.post(new ChannelNotActiveRunnable(this));
            }
        }
    }
}
