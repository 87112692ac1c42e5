/*
 * Keeps the row's button, the contact's address list and the row's entry. On a click, it passes
 * the entry's position in that list to AddContactActivity's label dialog.
 */
package com.oblezo.android.pico.upc;

import android.view.View;
import android.widget.Button;

import com.oblezo.android.nativecontacts.AddressEntry;

import java.util.List;

/**
 * Opens the label choice for one address row.
 */
final class AddressButtonClickListener implements View.OnClickListener {
    final AddContactActivity activity;
    final Button button;
    final List addresses;
    final AddressEntry entry;

    AddressButtonClickListener(final AddContactActivity addcontactactivity, final Button button, final List list,
            final AddressEntry addressentry) {
        this.activity = addcontactactivity;
        this.button = button;
        this.addresses = list;
        this.entry = addressentry;
    }

    @Override
    public final void onClick(final View view) {
        // indexOf finds the position at click time, not when the row was built, and gives -1 if
        // the entry is no longer in the list.
        AddContactActivity.showAddressTypeDialog(this.activity, this.button, this.addresses.indexOf(this.entry));
    }
}
