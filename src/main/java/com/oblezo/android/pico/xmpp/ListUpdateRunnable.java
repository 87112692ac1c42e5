/*
 * Loads a new message map into the conversation adapter and refreshes ContentManager. On request,
 * it also selects the last row so the newest message is in view.
 */
package com.oblezo.android.pico.xmpp;

import java.util.Map;

import com.oblezo.android.pico.contentsharing.ContentManager;

final class ListUpdateRunnable implements Runnable {
    final ShareCallback holder;
    final Map messages;
    final boolean scrollToEnd;

    ListUpdateRunnable(ShareCallback callback, Map map, boolean scrollToEnd) {
        holder = callback;
        messages = map;
        this.scrollToEnd = scrollToEnd;
    }

    @Override
    public final void run() {
        holder.activity.adapter.setMessages(messages);
        ContentManager.refresh();
        if (scrollToEnd) {
            // The last row is at getCount() - 1; for example, with 10 rows it selects row 9.
            holder.activity.messageList.setSelection(holder.activity.messageList.getCount() - 1);
            holder.activity.messageList.invalidate();
        }
    }
}
