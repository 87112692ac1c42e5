/*
 * Reads the four form fields only when Save is clicked, writes them into the activity's
 * ContactRecord and hands that record to saveContactAndFinish.
 */
package com.oblezo.android.pico.upc;

import android.view.View;
import android.widget.EditText;

import com.oblezo.android.nativecontacts.ContactRecord;

/**
 * Takes the form's names, company and notes into the contact and saves it.
 */
final class SaveClickListener implements View.OnClickListener {
    final AddContactActivity activity;
    final EditText firstName;
    final EditText lastName;
    final EditText company;
    final EditText notes;

    SaveClickListener(final AddContactActivity addcontactactivity, final EditText firstName, final EditText lastName,
            final EditText company, final EditText notes) {
        this.activity = addcontactactivity;
        this.firstName = firstName;
        this.lastName = lastName;
        this.company = company;
        this.notes = notes;
    }

    @Override
    public final void onClick(final View view) {
        final ContactRecord contact = this.activity.contact;
        // The names are trimmed, while the company and notes are stored as typed.
        final String first = this.firstName.getText().toString().trim();
        final String last = this.lastName.getText().toString().trim();
        contact.setNames(first, last);
        // The display name joins both names with a space and is trimmed again, so first "Ann" with
        // an empty last name gives "Ann", not "Ann ".
        contact.setName((first + " " + last).trim());
        // The job title is read back from the contact, so only the company changes.
        contact.setOrganization(this.company.getText().toString(), contact.getJobTitle());
        contact.setNotes(this.notes.getText().toString());
        AddContactActivity.saveContactAndFinish(this.activity, contact);
    }
}
