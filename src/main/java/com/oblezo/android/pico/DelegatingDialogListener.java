package com.oblezo.android.pico;

import android.content.DialogInterface;

/**
 * The OK button of the screens' single alert: the alert is no longer the one showing, and the
 * caller's listener, if any, runs.
 */
final class DelegatingDialogListener implements DialogInterface.OnClickListener {
    private final BasePicoActivity activity;
    private final DialogInterface.OnClickListener onOk;

    DelegatingDialogListener(BasePicoActivity activity, DialogInterface.OnClickListener onOk) {
        this.activity = activity;
        this.onOk = onOk;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BasePicoActivity.currentDialog = null;
        if (onOk != null) {
            onOk.onClick(dialog, which);
        }
    }
}
