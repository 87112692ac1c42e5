/*
 * Handles a tap in a share dialog for one contact entry. Depending on shareDirectly, the entry's
 * number is either shared through FeatureFlags.shareNumber or sent as an invite through
 * InviteManager. The dialog is closed in both cases.
 */
package com.oblezo.android.pico.upc;

import android.app.Dialog;
import android.view.View;

import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.contacts.ContactEntry;
import com.oblezo.android.pico.invite.InviteManager;

import java.util.ArrayList;

final class ShareContactClickListener implements View.OnClickListener {
    final ContactDetailsActivity activity;
    final boolean shareDirectly;
    final ContactEntry contact;
    final Dialog dialog;

    ShareContactClickListener(final ContactDetailsActivity contactdetailsactivity, final boolean shareDirectly, final ContactEntry contact, final Dialog dialog) {
        this.activity = contactdetailsactivity;
        this.shareDirectly = shareDirectly;
        this.contact = contact;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        if (this.shareDirectly) {
            FeatureFlags.shareNumber(this.activity, this.contact.getNumber());
        }
        else {
            // inviteByNumber takes a list, so the one number is wrapped in a new list.
            final ArrayList<String> list = new ArrayList<String>();
            list.add(this.contact.getNumber());
            InviteManager.getInstance().inviteByNumber(list);
        }
        this.dialog.cancel();
    }
}
