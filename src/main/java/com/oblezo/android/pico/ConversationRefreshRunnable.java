/*
 * Reloads a conversation screen's messages from CallNameTable for the activity's phone number and
 * scrolls to the newest one. ConversationUpdateListener posts it and gives it the activity.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.contacts.CallNameTable;
import com.oblezo.android.pico.adapter.MessageAdapter;

final class ConversationRefreshRunnable implements Runnable {

    final ConversationUpdateListener listener;

    ConversationRefreshRunnable(ConversationUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.messages = CallNameTable.getInstance().getMessages(listener.activity.phoneNumber);
        // A new adapter replaces the old one so the list shows the reloaded messages.
        listener.activity.adapter = new MessageAdapter(listener.activity, listener.activity.messages);
        listener.activity.listView.setAdapter(listener.activity.adapter);
        // Position count - 1 is the last row; with 10 messages that is position 9.
        listener.activity.listView.setSelection(listener.activity.listView.getCount() - 1);
        listener.activity.listView.invalidate();
    }
}
