/*
 * Returns the phone number chosen in the several-numbers dialog to the contact list's caller with
 * result code 233, then closes the list and the dialog.
 */
package com.oblezo.android.pico;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.oblezo.android.pico.contacts.ContactEntry;

final class PhoneNumberSelectListener implements View.OnClickListener {
    final ContactListActivity activity;
    final ContactEntry phoneNumber;
    final Dialog selectContactDialog;

    PhoneNumberSelectListener(ContactListActivity activity, ContactEntry contactEntry, Dialog dialog) {
        this.activity = activity;
        this.phoneNumber = contactEntry;
        this.selectContactDialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // As with a single-number pick, the result goes to the parent activity when the list is
        // embedded in one.
        Activity parent = this.activity.getParent();
        if (parent == null) {
            parent = this.activity;
        }
        Intent intent = new Intent();
        intent.putExtra("phone_number", this.phoneNumber.getNumber());
        parent.setResult(233, intent);
        this.activity.finish();
        // The stored contact is dropped once a number has been chosen.
        this.activity.contacts = null;
        this.selectContactDialog.cancel();
    }
}
