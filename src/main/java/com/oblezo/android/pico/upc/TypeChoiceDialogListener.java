/*
 * Applies the type picked in the address type dialog to the address at a fixed index, shows the
 * picked label on that row's button, and closes the dialog.
 */
package com.oblezo.android.pico.upc;

import android.content.DialogInterface;
import android.widget.Button;

import com.oblezo.android.nativecontacts.AddressEntry;

final class TypeChoiceDialogListener implements DialogInterface.OnClickListener {
    final AddContactActivity activity;
    final int index;
    final Button button;
    final String[] labels;

    TypeChoiceDialogListener(final AddContactActivity addcontactactivity, final int index, final Button button, final String[] labels) {
        this.activity = addcontactactivity;
        this.index = index;
        this.button = button;
        this.labels = labels;
    }

    /**
     * Item n is stored as type n + 1, so item 0 gives type 1; labels must list the items in the
     * dialog's order.
     */
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        ((AddressEntry)this.activity.contact.getAddresses().get(this.index)).setType(n + 1);
        this.button.setText(this.labels[n]);
        dialogInterface.cancel();
    }
}
