/*
 * Closes the error screen when the view is tapped by finishing the UpcErrorDialog activity it
 * holds.
 */
package com.oblezo.android.pico.upc;

import android.view.View;

final class FinishErrorDialogAltListener implements View.OnClickListener {
    final UpcErrorDialog dialog;

    FinishErrorDialogAltListener(final UpcErrorDialog upcErrordialog) {
        this.dialog = upcErrordialog;
    }

    @Override
    public final void onClick(final View view) {
        this.dialog.finish();
    }
}
