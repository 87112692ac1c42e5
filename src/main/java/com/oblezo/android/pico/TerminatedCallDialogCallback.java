/*
 * Action for the connection dialog shown after a call ends with reason code 1. It closes the
 * calling activity's current screen.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.ui.DialogCallback;

final class TerminatedCallDialogCallback implements DialogCallback {
    private final TerminatedCallRunnable parent;

    TerminatedCallDialogCallback(TerminatedCallRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onAction() {
        parent.parent.activity.closeCurrentScreen();
    }
}
