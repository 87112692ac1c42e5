/*
 * When the view is tapped, cancels the dialog it was built with. The change goes through the
 * dialog's cancel path, not dismiss.
 */
package com.oblezo.android.pico.upc;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
    final ContactDetailsActivity activity;
    final Dialog dialog;

    DismissDialogClickListener(final ContactDetailsActivity contactdetailsactivity, final Dialog dialog) {
        this.activity = contactdetailsactivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        this.dialog.cancel();
    }
}
