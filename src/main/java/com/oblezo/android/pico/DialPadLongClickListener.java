/*
 * Opens the dial pad's edit menu on a long press and returns true so that no click follows.
 */
package com.oblezo.android.pico;

import android.view.View;

final class DialPadLongClickListener implements View.OnLongClickListener {
    final DialPadActivity activity;

    DialPadLongClickListener(DialPadActivity dialPadActivity) {
        this.activity = dialPadActivity;
    }

    @Override
    public final boolean onLongClick(View v) {
        this.activity.showEditMenu();
        return true;
    }
}
