/*
 * Holds an activity and a string resource id; run looks the text up through that activity each
 * time and shows it as a short Toast.
 */
package com.oblezo.android.pico;

import android.widget.Toast;

/**
 * Shows a short message on the screen's thread.
 */
final class ToastRunnable implements Runnable {
    private final BasePicoActivity activity;
    private final int messageResId;

    ToastRunnable(BasePicoActivity activity, int messageResId) {
        this.activity = activity;
        this.messageResId = messageResId;
    }

    @Override
    public final void run() {
        Toast.makeText(activity, activity.getString(messageResId), Toast.LENGTH_SHORT).show();
    }
}
