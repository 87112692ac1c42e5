/*
 * Invites the contact by phone number: with exactly one number the invite goes out at once,
 * otherwise the activity shows its dialog with id 20.
 */
package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.pico.contacts.ContactEntry;
import com.oblezo.android.pico.invite.InviteManager;

import java.util.ArrayList;

final class ChooseNumberClickListener implements View.OnClickListener {
    final ContactDetailsActivity activity;

    ChooseNumberClickListener(final ContactDetailsActivity contactdetailsactivity) {
        this.activity = contactdetailsactivity;
    }

    @Override
    public final void onClick(final View view) {
        // A contact with no numbers also takes the dialog branch, because only a size of exactly 1
        // sends directly.
        if (this.activity.contact.getPhones().size() == 1) {
            final ArrayList<String> list = new ArrayList<String>();
            list.add(((ContactEntry)this.activity.contact.getPhones().get(0)).getNumber());
            InviteManager.getInstance().inviteByNumber(list);
        }
        else {
            this.activity.showDialog(20);
        }
    }
}
