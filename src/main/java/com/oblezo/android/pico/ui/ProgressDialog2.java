package com.oblezo.android.pico.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress shown while a login screen's web page loads; its page client cancels it.
 */
public class ProgressDialog2 extends ProgressDialog {

    public ProgressDialog2(Context context) {
        super(context);
    }
}
