/*
 * Binds one fixed index to a click and forwards it, with the activity, to
 * SettingsActivity.onChoiceSelected, so several views can share this class with different choices.
 */
package com.oblezo.android.pico;

import android.view.View;

final class IndexedClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    final int index;

    // constructor
    IndexedClickListener(SettingsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        SettingsActivity.onChoiceSelected(activity, index);
    }
}
