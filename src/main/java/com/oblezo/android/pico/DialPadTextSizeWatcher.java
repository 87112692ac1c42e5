/*
 * Shrinks the number field's font once the number passes 12 characters, and restores the
 * activity's base size for shorter input.
 */
package com.oblezo.android.pico;

import android.text.Editable;
import android.text.TextWatcher;

final class DialPadTextSizeWatcher implements TextWatcher {
    final DialPadActivity activity;

    DialPadTextSizeWatcher(DialPadActivity dialPadActivity) {
        this.activity = dialPadActivity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Shrink the text for long numbers, but not below 16
        if (this.activity.numberInput.getText().length() > 12) {
            // With textSize 30, 14 characters give 30 - (14 - 10) = 26, and 13 characters jump
            // straight to 27; a result below 16 leaves the size as it was instead of clamping it
            // to 16.
            float size = this.activity.textSize - ((float) (this.activity.numberInput.getText().length() - 10));
            if (size < 16.0f) {
                return;
            }
            this.activity.numberInput.setTextSize(size);
            return;
        }
        this.activity.numberInput.setTextSize(this.activity.textSize);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
