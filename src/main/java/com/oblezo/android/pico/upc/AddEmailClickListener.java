/*
 * Adds a blank e-mail entry to the contact being edited, then has the activity redraw its e-mail
 * rows from the updated list.
 */
package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.nativecontacts.EmailEntry;
import com.oblezo.log.ui.DialogHelper;

import java.util.ArrayList;

final class AddEmailClickListener implements View.OnClickListener {
    final AddContactActivity activity;

    AddEmailClickListener(final AddContactActivity addcontactactivity) {
        this.activity = addcontactactivity;
    }

    @Override
    public final void onClick(final View view) {
        DialogHelper.hideKeyboard(this.activity, this.activity.photoView);
        // A contact without e-mails has a null list, so one is created before the insert.
        if (this.activity.contact.getEmails() == null) {
            this.activity.contact.setEmails(new ArrayList());
        }
        // Index 0 makes the new blank entry the first row.
        this.activity.contact.getEmails().add(0, new EmailEntry(""));
        this.activity.addEmailRows(this.activity.contact.getEmails());
    }
}
