/*
 * Cancels the update dialog and opens, with a VIEW intent, the URL that VersionCheckTask stored in
 * UpdateManager, starting it from the task's settings activity.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.oblezo.android.pico.login.UpdateManager;

final class VersionOpenUrlListener implements DialogInterface.OnClickListener {
    final VersionCheckTask owner;

    // constructor
    VersionOpenUrlListener(VersionCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        UpdateManager.getInstance();
        // The URL is read back from UpdateManager at click time, not from the task's versionInfo.
        Uri uri = Uri.parse(UpdateManager.getUpdateUrl());
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        owner.activity.startActivity(intent);
    }
}
