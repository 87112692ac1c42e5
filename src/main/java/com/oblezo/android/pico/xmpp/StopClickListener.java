/*
 * Ends the current voice recording by handing off to XMPPConversationActivity.stopRecording; it
 * keeps no state of its own.
 */
package com.oblezo.android.pico.xmpp;

import android.view.View;

/**
 * Ends the voice recording and sends it.
 */
final class StopClickListener implements View.OnClickListener {
    final XMPPConversationActivity activity;

    StopClickListener(XMPPConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        XMPPConversationActivity.stopRecording(activity);
    }
}
