/*
 * Action for the channel-not-active prompt. It walks back through the posting runnable and its
 * listener to the connected activity and calls connectCamera on it.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.ui.DialogCallback;

final class ChannelNotActiveDialogCallback implements DialogCallback {
    private final ChannelNotActiveRunnable parent;

    ChannelNotActiveDialogCallback(ChannelNotActiveRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onAction() {
        parent.parent.activity.connectCamera();
    }
}
