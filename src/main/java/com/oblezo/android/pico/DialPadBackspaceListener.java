/*
 * Deletes the character just before the dial pad's cursor, then refreshes the country flag and the
 * number lookup for the new text.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.log.LogUtils;

final class DialPadBackspaceListener implements View.OnClickListener {
    final DialPadActivity activity;

    DialPadBackspaceListener(DialPadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        LogUtils.logDebug("DialPad", "back clicked");
        String inputText = this.activity.numberInput.getText().toString();
        // Delete the character before the cursor
        if (this.activity.cursorPosition > 0) {
            // With text "12345" and cursor 3, this gives "12" + "45" = "1245" and cursor 2;
            // cursorPosition must not exceed the text length.
            inputText = inputText.substring(0, this.activity.cursorPosition - 1) + inputText.substring(this.activity.cursorPosition);
            DialPadActivity dialPadActivity = this.activity;
            dialPadActivity.cursorPosition--;
        }
        // At cursor 0 nothing is deleted, but the text is still set and looked up again.
        this.activity.numberInput.setText(inputText);
        this.activity.updateCountryFlag(inputText);
        this.activity.lookupNumber(inputText);
    }
}
