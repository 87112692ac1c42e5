/*
 * Click handler on the connection image that opens the info screen with the given title and
 * message resource ids. It does this only when no call is pending, no dialog ids exist and
 * push-mode calling is off.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

final class ConnectionImageClickListener implements View.OnClickListener {
    private final int messageResId;
    private final BasePicoActivity activity;
    private final int titleResId;

    ConnectionImageClickListener(BasePicoActivity activity, int titleResId, int messageResId) {
        this.activity = activity;
        this.titleResId = titleResId;
        this.messageResId = messageResId;
    }

    @Override
    public final void onClick(View paramAnonymousView) {
        // Any one of these blocks the info screen: a pending call, at least one dialog id, or the
        // push-mode-call preference. So a click during a call does nothing.
        if (!PhoneCommands.hasPendingCall() && PhoneCommands.getDialogIds().size() <= 0
                && !Prefs.getBoolean(PrefKey.PUSH_MODE_CALL)) {
            LogUtils.logDebug("BBB", "connectionImage clicked");
            Intent localIntent = new Intent(activity, InfoActivity.class);
            // The resource ids go as int extras under the title_ref and message_ref keys, the same
            // keys the connection-info handler uses.
            localIntent.putExtra("title_ref", titleResId);
            localIntent.putExtra("message_ref", messageResId);
            activity.startActivity(localIntent);
        }
    }
}
