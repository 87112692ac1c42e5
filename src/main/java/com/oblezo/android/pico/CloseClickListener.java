/*
 * Finishes the invite screen on a click; nothing else runs before it closes.
 */
package com.oblezo.android.pico;

import android.view.View;

/**
 * Closes the invite screen.
 */
final class CloseClickListener implements View.OnClickListener {
    final InviteActivity activity;

    CloseClickListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
