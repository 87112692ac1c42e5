package com.oblezo.android.engine;

import android.media.MediaPlayer;

import com.oblezo.sip.stack.message.CallEndReason;

/**
 * Ends the call screens once the hang-up tone of a call that the far end ended has played.
 */
class HangupToneListener implements MediaPlayer.OnCompletionListener {
    private final CallEndReason reason;
    private final int reasonCode;

    HangupToneListener(PhoneCommands engine, CallEndReason reason, int reasonCode) {
        this.reason = reason;
        this.reasonCode = reasonCode;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        PhoneCommands.finishCallUi(reason, reasonCode);
    }
}
