package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.nativecontacts.AddressEntry;
import com.oblezo.log.ui.DialogHelper;

import java.util.List;

/**
 * Removes one address row from the edit form.
 */
final class AddressRemoveClickListener implements View.OnClickListener {
    final AddContactActivity activity;
    final AddressEntry entry;
    final List entries;

    AddressRemoveClickListener(final AddContactActivity addcontactactivity, final AddressEntry addressentry,
            final List list) {
        this.activity = addcontactactivity;
        this.entry = addressentry;
        this.entries = list;
    }

    @Override
    public final void onClick(final View view) {
        DialogHelper.hideKeyboard(this.activity, this.activity.photoView);
        // Stored addresses stay in the list marked deleted; ones never stored are dropped.
        this.entry.deleted = true;
        if (this.entry.id == -1L) {
            this.entries.remove(this.entry);
        }
        this.activity.addAddressRows(this.activity.contact.getAddresses());
    }
}
