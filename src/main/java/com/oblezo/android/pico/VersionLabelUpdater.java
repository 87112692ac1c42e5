package com.oblezo.android.pico;

/**
 * Shows the about screen's version label again, on the UI thread.
 */
final class VersionLabelUpdater implements Runnable {
    final UPCAboutContentActivity activity;

    VersionLabelUpdater(UPCAboutContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshStatusIcon();
    }
}
