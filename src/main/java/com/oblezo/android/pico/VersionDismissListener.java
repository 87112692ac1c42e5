/*
 * Cancels the update-available dialog when the user dismisses it; nothing here clears the update
 * URL stored in UpdateManager.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class VersionDismissListener implements DialogInterface.OnClickListener {
    final VersionCheckTask owner;

    // constructor
    VersionDismissListener(VersionCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
