/*
 * Tapping the view passes the stored activity and entry to ContactDetailsActivity.callEntry with
 * true; ContactUnflagClickListener does the same with false.
 */
package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.pico.contacts.ContactEntry;

/**
 * Calls the given entry with the call options (video) through callEntry.
 */
final class ContactFlagClickListener implements View.OnClickListener {
    final ContactDetailsActivity activity;
    /**
     * Set once at construction, so every tap acts on this same entry.
     */
    final ContactEntry contact;

    ContactFlagClickListener(ContactDetailsActivity _activity, ContactEntry contact) {
        activity = _activity;
        this.contact = contact;
    }

    @Override
    public final void onClick(final View view) {
        ContactDetailsActivity.callEntry(activity, contact, true);
    }

}
