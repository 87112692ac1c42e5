package com.oblezo.android.pico.upc;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the account choice leaves the screen, as there is no contact to edit without one.
 */
final class DialogKeyListener implements DialogInterface.OnKeyListener {
    final AddContactActivity activity;

    DialogKeyListener(final AddContactActivity addcontactactivity) {
        this.activity = addcontactactivity;
    }

    @Override
    public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dialog.cancel();
            this.activity.finish();
            return true;
        }
        return false;
    }
}
