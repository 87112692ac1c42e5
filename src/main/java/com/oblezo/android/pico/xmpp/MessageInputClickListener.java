package com.oblezo.android.pico.xmpp;

import android.view.View;

/**
 * A tap on the input leaves selection mode and shows the newest message.
 */
final class MessageInputClickListener implements View.OnClickListener {
    final XMPPConversationActivity activity;

    MessageInputClickListener(XMPPConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.selectionMode) {
            activity.clearSelection();
        }
        activity.messageList.setSelection(activity.messageList.getCount() - 1);
    }
}
