/*
 * Adds a blank address entry to the contact being edited, then has the activity redraw its address
 * rows from the updated list.
 */
package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.nativecontacts.AddressEntry;
import com.oblezo.log.ui.DialogHelper;

import java.util.ArrayList;

final class AddTypeClickListener implements View.OnClickListener {
    final AddContactActivity activity;

    AddTypeClickListener(final AddContactActivity addcontactactivity) {
        this.activity = addcontactactivity;
    }

    @Override
    public final void onClick(final View view) {
        DialogHelper.hideKeyboard(this.activity, this.activity.photoView);
        // A contact without addresses has a null list, so one is created before the insert.
        if (this.activity.contact.getAddresses() == null) {
            this.activity.contact.setAddresses(new ArrayList());
        }
        // Index 0 makes the new blank entry the first row.
        this.activity.contact.getAddresses().add(0, new AddressEntry(""));
        this.activity.addAddressRows(this.activity.contact.getAddresses());
    }
}
