/*
 * Cancels the contact dialog it was built with when its button is clicked, leaving the list
 * activity as it is.
 */
package com.oblezo.android.pico;

import android.app.Dialog;
import android.view.View;

final class DialogCancelClickListener implements View.OnClickListener {
    final ContactListActivity activity;
    final Dialog contactDialog;

    DialogCancelClickListener(ContactListActivity activity, Dialog dialog) {
        this.activity = activity;
        this.contactDialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.contactDialog.cancel();
    }
}
