/*
 * Sends the trimmed input text to the contact on screen through XmppService, passing the contact's
 * group flag, and then empties the input.
 */
package com.oblezo.android.pico.xmpp;

import android.view.View;

import com.oblezo.android.engine.xmpp.XmppService;

/**
 * Sends the input's text to the conversation.
 */
final class SendClickListener implements View.OnClickListener {
    final XMPPConversationActivity activity;

    SendClickListener(XMPPConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String body = activity.messageInput.getText().toString().trim();
        // Whitespace-only input sends nothing and leaves the input untouched.
        if (body.length() > 0) {
            XmppService.getInstance().sendMessage(activity.contact.jid, body, activity.contact.group);
            activity.messageInput.setText("");
        }
    }
}
