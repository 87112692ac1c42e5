/*
 * Click handler that jumps the conversation list to its last row and redraws it; with ten rows it
 * selects position 9.
 */
package com.oblezo.android.pico;

import android.view.View;

final class ConversationScrollClickListener implements View.OnClickListener {

    final SmsConversationActivity activity;

    ConversationScrollClickListener(SmsConversationActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onClick(final View v) {
        activity.listView.setSelection(activity.listView.getCount() - 1);
        activity.listView.invalidate();
    }
}
