/*
 * Handles a click on the dial pad's background area. An empty number field is filled with the last
 * number from the call log and looked up; otherwise the dialed number is cleared.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.android.pico.contacts.CallLogManager;

final class DialPadBackgroundClickListener implements View.OnClickListener {
    final DialPadActivity activity;

    DialPadBackgroundClickListener(DialPadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Empty input: fill in the last number instead of dialing
        if (this.activity.numberInput.getText().toString().equals("")) {
            String name = CallLogManager.getInstance().getLastNumber();
            this.activity.numberInput.setText(name);
            // A null last number leaves the field empty and the cursor where it was, while "12345"
            // puts the cursor at 5.
            if (name != null) {
                this.activity.cursorPosition = name.length();
            }
            this.activity.lookupNumber(name);
            return;
        }
        if (FeatureFlags.isResourceTrue(StringIds.RESET_DIAL_ICON)) {
            this.activity.dialButton.setBackgroundResource(DrawableIds.BUTTON_IDLE);
        }
        this.activity.clearDialedNumber();
    }
}
