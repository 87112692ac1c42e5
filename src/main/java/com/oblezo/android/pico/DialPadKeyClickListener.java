/*
 * Feeds dial pad key presses into the number field, and each key appends its symbol and plays its
 * tone. Keys are told apart by comparing the clicked view with the activity's button fields by
 * identity, so a view that matches no field appends nothing and plays no tone.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.log.GeneralUtils;

final class DialPadKeyClickListener implements View.OnClickListener {
    final DialPadActivity activity;

    DialPadKeyClickListener(DialPadActivity dialPadActivity) {
        this.activity = dialPadActivity;
    }

    @Override
    public final void onClick(View v) {
        // The tone is prepared on every click, before the key is matched and even for views that
        // match no key.
        GeneralUtils.initTone(this.activity, -1);
        if (v == this.activity.digitOneButton) {
            // Digits 0 to 9 play the tone with the same number, so "7" plays tone 7.
            this.activity.appendToInput("1");
            this.activity.playKeyTone(1);
        } else if (v == this.activity.digitTwoButton) {
            this.activity.appendToInput("2");
            this.activity.playKeyTone(2);
        } else if (v == this.activity.digitThreeButton) {
            this.activity.appendToInput("3");
            this.activity.playKeyTone(3);
        } else if (v == this.activity.digitFourButton) {
            this.activity.appendToInput("4");
            this.activity.playKeyTone(4);
        } else if (v == this.activity.digitFiveButton) {
            this.activity.appendToInput("5");
            this.activity.playKeyTone(5);
        } else if (v == this.activity.digitSixButton) {
            this.activity.appendToInput("6");
            this.activity.playKeyTone(6);
        } else if (v == this.activity.digitSevenButton) {
            this.activity.appendToInput("7");
            this.activity.playKeyTone(7);
        } else if (v == this.activity.digitEightButton) {
            this.activity.appendToInput("8");
            this.activity.playKeyTone(8);
        } else if (v == this.activity.digitNineButton) {
            this.activity.appendToInput("9");
            this.activity.playKeyTone(9);
        } else if (v == this.activity.starButton) {
            // ToneGenerator's DTMF tones: * is 10, # is 11.
            this.activity.appendToInput("*");
            this.activity.playKeyTone(10);
        } else if (v == this.activity.zeroButton) {
            this.activity.appendToInput("0");
            this.activity.playKeyTone(0);
        } else if (v == this.activity.hashButton) {
            this.activity.appendToInput("#");
            this.activity.playKeyTone(11);
        }
    }
}
