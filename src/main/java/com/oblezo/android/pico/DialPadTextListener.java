package com.oblezo.android.pico;

import android.view.View;

/**
 * A tap on the header's country row: the next digits go to the end of the number.
 */
final class DialPadTextListener implements View.OnClickListener {
    private final BaseDialPadHeaderActivity activity;

    DialPadTextListener(BaseDialPadHeaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.numberInput != null) {
            activity.cursorPosition = activity.numberInput.getText().length();
        }
    }
}
