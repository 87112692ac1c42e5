/*
 * Titles a contact's long-press context menu with the contact's name.
 */
package com.oblezo.android.pico;

import android.view.ContextMenu;

import com.oblezo.android.pico.adapters.ContextMenuCreator;
import com.oblezo.android.pico.contacts.ContactInfo;

final class ContactContextMenuListener implements ContextMenuCreator {
    final ContactListActivity activity;

    ContactContextMenuListener(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int chosenIndex) {
        // XMPP lists hold Contact items, so the name is read only from the ContactInfo items of
        // the other lists and XMPP menus get no header.
        if (this.activity.listState != ContactSource.XMPP) {
            menu.setHeaderTitle(((ContactInfo) this.activity.adapter.getItems().get(chosenIndex)).name);
        }
    }
}
