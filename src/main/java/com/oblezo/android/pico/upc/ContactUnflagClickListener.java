/*
 * Tapping the view passes the stored activity and entry to ContactDetailsActivity.callEntry with
 * false, the counterpart of ContactFlagClickListener, which passes true.
 */
package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.pico.contacts.ContactEntry;

/**
 * Calls the given entry by calling callEntry with false.
 */
final class ContactUnflagClickListener implements View.OnClickListener {
    final ContactDetailsActivity activity;
    final ContactEntry contact;

    ContactUnflagClickListener(final ContactDetailsActivity contactdetailsactivity, final ContactEntry contact) {
        this.activity = contactdetailsactivity;
        // Set once at construction, so every tap acts on this same entry.
        this.contact = contact;
    }

    @Override
    public final void onClick(final View view) {
        ContactDetailsActivity.callEntry(this.activity, this.contact, false);
    }
}
