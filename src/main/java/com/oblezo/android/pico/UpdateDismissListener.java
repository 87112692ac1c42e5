/*
 * Closes the no-update dialog that VersionCheckTask shows by cancelling it; the owning task is
 * stored but not used.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class UpdateDismissListener implements DialogInterface.OnClickListener {
    final VersionCheckTask owner;

    // constructor
    UpdateDismissListener(VersionCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
