/*
 * Reloads the SMS conversation list from CallNameTable into the list screen's adapter and shows
 * the empty view when there is nothing to list. SmsUpdateListener posts it to the screen's
 * handler.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.android.pico.contacts.CallNameTable;

import java.util.List;

final class SmsRefreshRunnable implements Runnable {

    final SmsUpdateListener listener;

    SmsRefreshRunnable(SmsUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.adapter.getItems().clear();
        final List conversations = CallNameTable.getInstance().getAll();
        listener.activity.adapter.setItems(conversations);

        // Zero conversations show emptyView; one or more hide it with GONE, so it takes no layout
        // space.
        if (conversations.isEmpty())
            listener.activity.emptyView.setVisibility(View.VISIBLE);
        else
            listener.activity.emptyView.setVisibility(View.GONE);
    }
}
