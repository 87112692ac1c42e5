/*
 * Opens the e-mail type dialog for the row whose type button was tapped, passing that entry's
 * current position in the list.
 */
package com.oblezo.android.pico.upc;

import android.view.View;
import android.widget.Button;

import com.oblezo.android.nativecontacts.EmailEntry;

import java.util.List;

final class EntrySelectClickListener implements View.OnClickListener {
    final AddContactActivity activity;
    final Button button;
    final List emails;
    final EmailEntry entry;

    EntrySelectClickListener(final AddContactActivity addcontactactivity, final Button button, final List list, final EmailEntry emailentry) {
        this.activity = addcontactactivity;
        this.button = button;
        this.emails = list;
        this.entry = emailentry;
    }

    @Override
    public final void onClick(final View view) {
        // The index is looked up on each tap, so it follows inserts at the top; an entry no longer
        // in the list gives -1.
        AddContactActivity.showEmailTypeDialog(this.activity, this.button, this.emails.indexOf(this.entry));
    }
}
