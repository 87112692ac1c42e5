/*
 * Opens the phone type dialog for the row whose type button was tapped, passing that phone's
 * current position in the list.
 */
package com.oblezo.android.pico.upc;

import android.view.View;
import android.widget.Button;

import com.oblezo.android.nativecontacts.NativePhone;

import java.util.List;

final class FieldSelectClickListener implements View.OnClickListener {
    final AddContactActivity activity;
    final Button button;
    final List fields;
    final NativePhone field;

    FieldSelectClickListener(final AddContactActivity addcontactactivity, final Button button, final List list, final NativePhone nativephone) {
        this.activity = addcontactactivity;
        this.button = button;
        this.fields = list;
        this.field = nativephone;
    }

    @Override
    public final void onClick(final View view) {
        // The index is looked up on each tap, so it follows inserts at the top; a phone no longer
        // in the list gives -1.
        AddContactActivity.showPhoneTypeDialog(this.activity, this.button, this.fields.indexOf(this.field));
    }
}
