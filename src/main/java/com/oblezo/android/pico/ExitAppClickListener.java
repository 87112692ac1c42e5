/*
 * Exit confirmation handler: it logs out, pauses, shuts down the phone service and then kills the
 * app's own process.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;
import android.os.Process;

import com.oblezo.android.engine.PhoneCommands;

final class ExitAppClickListener implements DialogInterface.OnClickListener {
    private final AccountActivity activity;

    ExitAppClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PhoneCommands.logout();
        try {
            // A one-second sleep on the click thread leaves time between logout and shutdown; an
            // interrupt just cuts it short.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // Ignore
        }
        activity.phoneService.shutdown();
        // Killing the current process ends the app, so nothing runs after this line.
        Process.killProcess(Process.myPid());
    }
}
