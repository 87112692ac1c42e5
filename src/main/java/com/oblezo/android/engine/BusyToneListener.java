package com.oblezo.android.engine;

import android.media.MediaPlayer;

import com.oblezo.sip.stack.message.CallEndReason;

/**
 * Ends the call screens once the busy tone of a call answered 486 has played.
 */
final class BusyToneListener implements MediaPlayer.OnCompletionListener {
    private final CallEndReason reason;
    private final int reasonCode;

    BusyToneListener(PhoneCommands engine, CallEndReason reason, int reasonCode) {
        this.reason = reason;
        this.reasonCode = reasonCode;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        PhoneCommands.finishCallUi(reason, reasonCode);
    }
}
