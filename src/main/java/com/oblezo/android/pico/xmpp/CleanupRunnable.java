/*
 * Resolves the cropped image's URI to a file path and deletes that file.
 */
package com.oblezo.android.pico.xmpp;

import com.oblezo.android.pico.contentsharing.MediaUtils;

import java.io.File;

/**
 * Deletes the cropped copy of the image.
 */
final class CleanupRunnable implements Runnable {
    final XmppAttachingActivity activity;

    CleanupRunnable(XmppAttachingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String path = MediaUtils.getFilePath(activity, activity.croppedUri);
        // A URI with no file path leaves nothing to delete; delete's result is ignored, so a
        // failed delete goes unnoticed.
        if (path != null) {
            new File(path).delete();
        }
    }
}
