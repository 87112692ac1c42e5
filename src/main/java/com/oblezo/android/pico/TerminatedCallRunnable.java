/*
 * Finishes a call's UI on the calling activity's handler. It clears the session, then for reason
 * code 1 shows the connection dialog. For any other code it shows the end message for the reason
 * and closes the screen.
 */
package com.oblezo.android.pico;

import com.oblezo.android.infra.CallSessionUtils;
import com.oblezo.android.pico.ui.ConnectionHelper;
import com.oblezo.sip.stack.message.CallEndReason;

final class TerminatedCallRunnable implements Runnable {
    final TerminatedCallListener parent;
    private final CallEndReason reason;
    private final int reasonCode;

    TerminatedCallRunnable(TerminatedCallListener parent, int reasonCode, CallEndReason reason) {
        this.parent = parent;
        this.reasonCode = reasonCode;
        this.reason = reason;
    }

    @Override
    public final void run() {
        CallSessionUtils.clearSession();
        // With code 1 the screen stays open until the dialog's action closes it; for other codes
        // it closes right after the message call.
        if (reasonCode == 1) {
            ConnectionHelper.showConnectionDialog(parent.activity, new TerminatedCallDialogCallback(this));
        } else {
            FeatureFlags.showCallEndMessage(reason);

            parent.activity.closeCurrentScreen();
        }
    }
}
