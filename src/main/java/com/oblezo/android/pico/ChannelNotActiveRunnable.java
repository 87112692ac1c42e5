/*
 * Runs on the connected activity's handler and shows the connection dialog, whose action calls
 * connectCamera, but only while the user is logged in.
 */
package com.oblezo.android.pico;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.ui.ConnectionHelper;

final class ChannelNotActiveRunnable implements Runnable {
    final ChannelNotActiveListener parent;

    ChannelNotActiveRunnable(ChannelNotActiveListener parent) {
        this.parent = parent;
    }

    public final void run() {
        // If the user logged out between the post and this run, no dialog appears.
        if (PhoneCommands.isLoggedIn())
            ConnectionHelper.showConnectionDialog(parent.activity, new ChannelNotActiveDialogCallback(this));
    }
}
