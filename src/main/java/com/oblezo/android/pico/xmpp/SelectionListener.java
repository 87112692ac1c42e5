package com.oblezo.android.pico.xmpp;

import android.view.View;

import com.oblezo.android.pico.StringIds;

/**
 * Told by the message list when its selection changes: with messages selected the header shows
 * their count and the menu their actions; with none the screen leaves selection mode.
 */
final class SelectionListener {
    final XMPPConversationActivity activity;

    SelectionListener(XMPPConversationActivity activity) {
        this.activity = activity;
    }

    final void onSelectionChanged(int count) {
        if (count == 0) {
            activity.clearSelection();
            return;
        }
        XMPPConversationActivity.startSelectionMode(activity);
        XMPPConversationActivity.clearContactPhoto(activity);
        XMPPConversationActivity.updateTitle(activity, count + " " + activity.getString(StringIds.selected));
        activity.invalidateOptionsMenu();
    }
}
