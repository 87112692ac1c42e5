/*
 * Cancels the dialog that VersionCheckTask shows when the check failed; no retry is started from
 * here.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class VersionCancelListener implements DialogInterface.OnClickListener {
    final VersionCheckTask owner;

    // basically construcotr
    VersionCancelListener(VersionCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
