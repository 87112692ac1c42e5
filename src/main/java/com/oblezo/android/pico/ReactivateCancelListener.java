/*
 * Button handler for the reactivation confirmation dialog that only cancels the dialog, whatever
 * button was pressed.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class ReactivateCancelListener implements DialogInterface.OnClickListener {
    final ReactivateServiceTask owner;

    ReactivateCancelListener(ReactivateServiceTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
