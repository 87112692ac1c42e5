/*
 * Removes a phone row from the add-contact form: the phone is marked deleted, taken out of the
 * list if it was never stored, and the rows are redrawn.
 */
package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.nativecontacts.NativePhone;
import com.oblezo.log.ui.DialogHelper;

import java.util.List;

final class FieldConfirmClickListener implements View.OnClickListener {
    final AddContactActivity activity;
    final NativePhone field;
    final List fields;

    FieldConfirmClickListener(final AddContactActivity addcontactactivity, final NativePhone nativephone, final List list) {
        this.activity = addcontactactivity;
        this.field = nativephone;
        this.fields = list;
    }

    @Override
    public final void onClick(final View view) {
        DialogHelper.hideKeyboard(this.activity, this.activity.photoView);
        // A phone that has a real id stays in the list, carrying only this deleted mark.
        this.field.deleted = true;
        // Entries never stored yet are dropped right away
        if (this.field.id == -1L) {
            this.fields.remove(this.field);
        }
        this.activity.addPhoneRows(this.activity.contact.getPhones());
    }
}
