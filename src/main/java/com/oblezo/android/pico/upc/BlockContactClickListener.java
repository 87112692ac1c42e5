/*
 * Sends an invite by e-mail to the first e-mail item held by the details activity, through
 * InviteManager.
 */
package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.pico.contacts.EmailItem;
import com.oblezo.android.pico.invite.InviteManager;

import java.util.ArrayList;

final class BlockContactClickListener implements View.OnClickListener {
    final ContactDetailsActivity activity;

    BlockContactClickListener(final ContactDetailsActivity contactdetailsactivity) {
        this.activity = contactdetailsactivity;
    }

    @Override
    public final void onClick(final View view) {
        // inviteByEmail takes a list, so the single address is wrapped in a new one-element list.
        final ArrayList<String> list = new ArrayList<String>();
        // phoneNumbers, the contact's e-mail items, must hold at least one, or get(0) throws.
        list.add(((EmailItem)this.activity.phoneNumbers.get(0)).email);
        InviteManager.getInstance().inviteByEmail(list);
    }
}
