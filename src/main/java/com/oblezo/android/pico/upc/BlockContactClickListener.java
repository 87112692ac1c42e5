package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.pico.contacts.EmailItem;
import com.oblezo.android.pico.invite.InviteManager;

import java.util.ArrayList;

/**
 * Sends an email invite to the contact's first address.
 */
final class BlockContactClickListener implements View.OnClickListener {
    final ContactDetailsActivity activity;

    BlockContactClickListener(final ContactDetailsActivity contactdetailsactivity) {
        this.activity = contactdetailsactivity;
    }

    @Override
    public final void onClick(final View view) {
        final ArrayList<String> list = new ArrayList<String>();
        // emails must hold at least one item, or get(0) throws.
        list.add(((EmailItem)this.activity.emails.get(0)).address);
        InviteManager.getInstance().inviteByEmail(list);
    }
}
