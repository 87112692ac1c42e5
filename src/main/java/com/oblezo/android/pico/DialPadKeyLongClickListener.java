/*
 * Gives two dial pad keys a long-press meaning: 0 inserts a plus sign with the zero tone, and 1
 * dials voicemail.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.log.GeneralUtils;

final class DialPadKeyLongClickListener implements View.OnLongClickListener {
    final DialPadActivity activity;

    DialPadKeyLongClickListener(DialPadActivity dialPadActivity) {
        this.activity = dialPadActivity;
    }

    @Override
    public final boolean onLongClick(View v) {
        GeneralUtils.initTone(this.activity, -1);
        if (v == this.activity.zeroButton) {
            this.activity.appendToInput("+");
            this.activity.playKeyTone(0);
            // Returning true consumes the long press, so Android does not also deliver a click;
            // other keys return false and get their normal click.
            return true;
        } else if (v != this.activity.digitOneButton) {
            return false;
        } else {
            this.activity.appendToInput("");
            this.activity.dialVoicemail();
            return true;
        }
    }
}
