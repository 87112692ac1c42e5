/*
 * Makes Back cancel the loading dialog, and Dialog.cancel then runs any cancel listener set on it.
 */
package com.oblezo.android.pico.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back while a login web page loads cancels the loading dialog.
 */
final class ProgressKeyListener implements DialogInterface.OnKeyListener {
    private final Activity activity;
    private final Dialog dialog;

    ProgressKeyListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
        // Only Back's key-up acts, so one press cancels once; returning true consumes it, while
        // every other key returns false and keeps its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dialog.cancel();
            return true;
        }
        return false;
    }
}
