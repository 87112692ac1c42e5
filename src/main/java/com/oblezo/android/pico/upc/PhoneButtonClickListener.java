/*
 * Adds a blank phone entry with type 1 at the top of the contact's phone list, then has the
 * activity redraw the phone rows.
 */
package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.android.nativecontacts.NativePhone;
import com.oblezo.log.LogUtils;
import com.oblezo.log.ui.DialogHelper;

final class PhoneButtonClickListener implements View.OnClickListener {
    final AddContactActivity activity;

    PhoneButtonClickListener(final AddContactActivity addcontactactivity) {
        this.activity = addcontactactivity;
    }

    @Override
    public final void onClick(final View view) {
        DialogHelper.hideKeyboard(this.activity, this.activity.photoView);
        LogUtils.logDebug("AddContactActivity", "Phone btn clicked");
        // The phone list is used as it is, so it must be non-null before this tap.
        this.activity.contact.getPhones().add(0, new NativePhone(1, ""));
        this.activity.addPhoneRows(this.activity.contact.getPhones());
    }
}
