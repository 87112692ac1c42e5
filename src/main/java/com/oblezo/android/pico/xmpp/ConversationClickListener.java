/*
 * Opens the group name screen for the conversation's JID when its header is tapped.
 */
package com.oblezo.android.pico.xmpp;

import android.content.Intent;
import android.view.View;

/**
 * The header of a group chat opens the editing of its name.
 */
final class ConversationClickListener implements View.OnClickListener {
    final XMPPConversationActivity activity;

    ConversationClickListener(XMPPConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Only group chats react, and not while messages are selected; activity.contact must be
        // set, as it is read without a check.
        if (activity.contact.group && !activity.selectionMode) {
            activity.startActivity(new Intent(activity, XmppGroupNameActivity.class).putExtra("GROUP",
                    activity.contact.jid));
        }
    }
}
