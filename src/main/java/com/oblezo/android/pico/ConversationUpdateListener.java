/*
 * Relays SMS change notifications to a conversation screen by posting a
 * ConversationRefreshRunnable to its handler, so the refresh runs on that handler's thread.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.contacts.SmsListener;

final class ConversationUpdateListener implements SmsListener {

    final SmsConversationActivity activity;

    ConversationUpdateListener(SmsConversationActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onSmsChanged() {
        activity.handler.post(new ConversationRefreshRunnable(this));
    }
}
