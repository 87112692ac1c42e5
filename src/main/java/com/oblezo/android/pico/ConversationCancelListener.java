/*
 * Dialog button handler for the conversation screen that only cancels its dialog, whatever button
 * was pressed.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class ConversationCancelListener implements DialogInterface.OnClickListener {

    final SmsConversationActivity activity;

    ConversationCancelListener(SmsConversationActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
