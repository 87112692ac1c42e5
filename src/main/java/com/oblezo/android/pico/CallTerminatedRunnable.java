/*
 * Handles a call end on the connected activity's handler. With no dialogs left, it marks the call
 * ended, clears the activity's flags and lets the activity decide whether to close. Otherwise it
 * refreshes the UI for the remaining dialog.
 */
package com.oblezo.android.pico;

import com.oblezo.android.engine.PhoneCommands;

final class CallTerminatedRunnable implements Runnable {
    private final TerminatedCallCallbackListener parent;

    CallTerminatedRunnable(TerminatedCallCallbackListener parent) {
        this.parent = parent;
    }

    public final void run() {
        // Dialog ids are read from the shared phone state when this runs, not when the end was
        // reported.
        if (PhoneCommands.getDialogIds().isEmpty()) {
            parent.activity.setCallStatus(CallStatus.ENDED);
            parent.activity.dialogShown = false;
            parent.activity.callActive = false;
            // Both flags are cleared before this static close check runs with the activity.
            ConnectedActivity.closeIfNoActiveCall(parent.activity);
        } else {
            parent.activity.refreshCallUi();
            parent.activity.resetCallTimer();
            String dialogId = PhoneCommands.getActiveDialogId();
            if (dialogId != null) {
                parent.activity.showCallForDialog(dialogId);
            }
            // Sets the app-wide flag for adding the current call to the database after switching
            // to the remaining dialog.
            PhApp.addCurrentCallToDB = true;
        }
    }
}
