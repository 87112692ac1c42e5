/*
 * Finishes the attaching screen on tap; nothing is stored or sent, so the picked content and
 * caption are dropped.
 */
package com.oblezo.android.pico.xmpp;

import android.view.View;

/**
 * Closes the screen without sending.
 */
final class CancelClickListener implements View.OnClickListener {
    final XmppAttachingActivity activity;

    CancelClickListener(XmppAttachingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
