/*
 * Cancel button handler for the language confirmation dialog. It only cancels the dialog and
 * leaves the saved language unchanged.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class LanguageCancelClickListener implements DialogInterface.OnClickListener {
    private final LanguageItemClickListener parent;

    LanguageCancelClickListener(LanguageItemClickListener parent) {
        this.parent = parent;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.cancel();
    }
}
