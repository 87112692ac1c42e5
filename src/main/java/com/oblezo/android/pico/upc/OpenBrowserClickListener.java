/*
 * Opens the embedded browser screen from the error screen, then finishes the error screen, so
 * going back does not return to it.
 */
package com.oblezo.android.pico.upc;

import android.content.Intent;
import android.view.View;

import com.oblezo.android.pico.login.UPCEmbeddedBrowserActivity;

final class OpenBrowserClickListener implements View.OnClickListener {
    final UpcErrorDialog dialog;

    OpenBrowserClickListener(final UpcErrorDialog upcErrordialog) {
        this.dialog = upcErrordialog;
    }

    @Override
    public final void onClick(final View view) {
        this.dialog.startActivity(new Intent(this.dialog, UPCEmbeddedBrowserActivity.class));
        this.dialog.finish();
    }
}
