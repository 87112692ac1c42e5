/*
 * Sends the chat state for the conversation open in the attaching screen, reading the chat's JID
 * and group flag when run rather than when built, with the composing flag fixed at construction.
 */
package com.oblezo.android.pico.xmpp;

import com.oblezo.android.engine.xmpp.XmppService;

/**
 * Tells the contact whether we are writing (the caption).
 */
final class AttachmentStateRunnable implements Runnable {
    final XmppAttachingActivity activity;
    final boolean composing;

    AttachmentStateRunnable(XmppAttachingActivity activity, boolean composing) {
        this.activity = activity;
        this.composing = composing;
    }

    @Override
    public final void run() {
        XmppService.getInstance().sendChatState(activity.chat.jid, activity.chat.group, composing);
    }
}
