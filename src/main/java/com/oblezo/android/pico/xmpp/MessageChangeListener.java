/*
 * Keeps an open conversation screen in step with the message store. When the messages of some JID
 * change and that JID is the one on screen, it reloads that history on the activity's handler and
 * hands it to the adapter. If asked, it then scrolls to the last row.
 */
package com.oblezo.android.pico.xmpp;

import com.oblezo.android.engine.xmpp.message.MessageListener;
import com.oblezo.android.engine.xmpp.store.ConversationStore;

/**
 * Shows the conversation's messages again when they change.
 */
final class MessageChangeListener implements MessageListener {
    final XMPPConversationActivity activity;

    MessageChangeListener(XMPPConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMessagesChanged(final String jid, final boolean scroll) {
        // Changes for other conversations, or changes that arrive before a contact is set, are
        // dropped here, so another chat's history never replaces this one.
        if (activity.contact == null || !jid.equals(activity.contact.jid)) {
            return;
        }
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // The adapter may not exist yet when the posted work runs; then nothing is
                // reloaded and the history is left as it was.
                if (activity.adapter != null) {
                    activity.history = ConversationStore.getInstance().getMessages(jid);
                    activity.adapter.setHistory(activity.history);
                    if (scroll) {
                        // With 5 messages, getCount() - 1 selects row 4, the newest.
                        activity.messageList.setSelection(activity.adapter.getCount() - 1);
                    }
                }
            }
        });
    }
}
