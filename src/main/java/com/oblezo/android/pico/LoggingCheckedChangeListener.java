/*
 * Checked-change listener that only writes the new checked state to the debug log and changes no
 * state.
 */
package com.oblezo.android.pico;

import android.widget.CompoundButton;

import com.oblezo.log.LogUtils;

final class LoggingCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final BasePicoActivity activity;

    LoggingCheckedChangeListener(BasePicoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
        LogUtils.logDebug("BBB", "isChecked " + isChecked);
    }
}
