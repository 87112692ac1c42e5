package com.oblezo.android.pico.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog, with a title and a message, that the user cannot cancel: its screen
 * closes it when the work is done.
 */
public final class BusyDialog extends ProgressDialog {

    public BusyDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
    }
}
