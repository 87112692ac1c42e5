package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.pico.contacts.ContactEntry;

/**
 * Sets the flag on the given entry through setFlagged.
 */
final class ContactFlagClickListener implements View.OnClickListener {
    final ContactDetailsActivity activity;
    final ContactEntry contact;

    ContactFlagClickListener(ContactDetailsActivity _activity, ContactEntry contact) {
        activity = _activity;
        this.contact = contact;
    }

    @Override
    public final void onClick(final View view) {
        ContactDetailsActivity.setFlagged(activity, contact, true);
    }

}
