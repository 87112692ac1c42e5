/*
 * Handles the dial pad's call button the same way as a background click. With no number it fills
 * in the last call-log number and looks it up; otherwise it clears the dialed number.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.android.pico.contacts.CallLogManager;

final class DialPadCallClickListener implements View.OnClickListener {
    final DialPadActivity activity;

    DialPadCallClickListener(DialPadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Empty input: fill in the last number instead of dialing
        if (this.activity.numberInput.getText().toString().equals("")) {
            String name = CallLogManager.getInstance().getLastNumber();
            this.activity.numberInput.setText(name);
            if (name != null) {
                this.activity.cursorPosition = name.length();
            }
            this.activity.lookupNumber(name);
            return;
        }
        // When RESET_DIAL_ICON is true, the contacts button shows the idle image before the number
        // is cleared.
        if (FeatureFlags.isResourceTrue(StringIds.RESET_DIAL_ICON)) {
            this.activity.contactsButton.setImageResource(DrawableIds.BUTTON_IDLE);
        }
        this.activity.clearDialedNumber();
    }
}
