/*
 * Closes the add-contact screen, hiding the soft keyboard first so it does not stay up once the
 * activity finishes.
 */
package com.oblezo.android.pico.upc;

import android.view.View;

import com.oblezo.log.ui.DialogHelper;

final class CancelClickListener implements View.OnClickListener {
    final AddContactActivity activity;

    CancelClickListener(final AddContactActivity addcontactactivity) {
        this.activity = addcontactactivity;
    }

    @Override
    public final void onClick(final View view) {
        DialogHelper.hideKeyboard(this.activity, this.activity.photoView);
        this.activity.finish();
    }
}
