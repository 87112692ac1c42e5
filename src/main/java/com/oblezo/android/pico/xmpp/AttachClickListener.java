/*
 * Opens a popup menu anchored at the tapped view, filled from the attachOptions menu, and hands
 * the chosen item to a MenuItemListener bound to the same conversation screen.
 */
package com.oblezo.android.pico.xmpp;

import android.view.View;
import android.widget.PopupMenu;

import com.oblezo.android.pico.MenuIds;

/**
 * The attach button: offers the kinds of content to send.
 */
final class AttachClickListener implements View.OnClickListener {
    final XMPPConversationActivity activity;

    AttachClickListener(XMPPConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // A new popup is built on every tap.
        PopupMenu popup = new PopupMenu(activity, v);
        popup.setOnMenuItemClickListener(new MenuItemListener(activity));
        popup.inflate(MenuIds.attachOptions);
        popup.show();
    }
}
