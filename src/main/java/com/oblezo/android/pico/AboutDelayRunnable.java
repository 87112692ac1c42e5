/*
 * Waits four seconds, then either clears the activity's status icon or resets its click count.
 * Afterwards it clears threadStarted so another run can start.
 */
package com.oblezo.android.pico;

final class AboutDelayRunnable implements Runnable {

    final UPCAboutContentActivity activity;

    AboutDelayRunnable(UPCAboutContentActivity upcAboutContentActivity) {
        activity = upcAboutContentActivity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(4000);

            // Five or more clicks during the pause clear the icon; four or fewer restart the
            // count. An interrupt skips both branches but still reaches the flag reset below.
            if (activity.clickCount > 4)
                activity.clearStatusIcon();
            else
                UPCAboutContentActivity.resetClickCount(activity);

        }
        catch (final InterruptedException e) {
        }

        synchronized (activity.threadStarted) {
            activity.threadStarted = false;
        }
    }
}
