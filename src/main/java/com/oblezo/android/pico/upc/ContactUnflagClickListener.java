package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.pico.contacts.ContactEntry;

/**
 * Clears the flag on the given entry by calling setFlagged with false.
 */
final class ContactUnflagClickListener implements View.OnClickListener {
    final ContactDetailsActivity activity;
    final ContactEntry contact;

    ContactUnflagClickListener(final ContactDetailsActivity contactdetailsactivity, final ContactEntry contact) {
        this.activity = contactdetailsactivity;
        this.contact = contact;
    }

    @Override
    public final void onClick(final View view) {
        ContactDetailsActivity.setFlagged(this.activity, this.contact, false);
    }
}
