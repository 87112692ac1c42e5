/*
 * Removes an e-mail row from the add-contact form: the entry is marked deleted, taken out of the
 * list if it was never stored, and the rows are redrawn.
 */
package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.nativecontacts.EmailEntry;
import com.oblezo.log.ui.DialogHelper;

import java.util.List;

final class EntryConfirmClickListener implements View.OnClickListener {
    final AddContactActivity activity;
    final EmailEntry entry;
    final List entries;

    EntryConfirmClickListener(final AddContactActivity addcontactactivity, final EmailEntry emailentry, final List list) {
        this.activity = addcontactactivity;
        this.entry = emailentry;
        this.entries = list;
    }

    @Override
    public final void onClick(final View view) {
        DialogHelper.hideKeyboard(this.activity, this.activity.photoView);
        // An entry that has a real id stays in the list, carrying only this deleted mark.
        this.entry.deleted = true;
        // Entries never stored yet are dropped right away
        if (this.entry.id == -1L) {
            this.entries.remove(this.entry);
        }
        this.activity.addEmailRows(this.activity.contact.getEmails());
    }
}
