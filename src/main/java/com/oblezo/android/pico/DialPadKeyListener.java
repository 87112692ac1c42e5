/*
 * Finds the position of the clicked key in KEYS and passes the digit, tone and DTMF code at that
 * same position to appendDtmfDigit. A view id that is not listed does nothing.
 */
package com.oblezo.android.pico;

import android.media.ToneGenerator;
import android.view.View;

/**
 * The in-call keypad's keys: each adds its digit to the DTMF text, plays its tone and sends its
 * DTMF code (0-9, 10 for *, 11 for #).
 */
final class DialPadKeyListener implements View.OnClickListener {
    /**
     * The four arrays are parallel and must stay in the same order. Extra buttons 1, 2 and 3 are
     * *, 0 and #, so position 10, for example, pairs "0" with TONE_DTMF_0 and code 0.
     */
    private static final int[] KEYS = {ViewIds.dtmf_button_1, ViewIds.dtmf_button_2, ViewIds.dtmf_button_3,
            ViewIds.dtmf_button_4, ViewIds.dtmf_button_5, ViewIds.dtmf_button_6, ViewIds.dtmf_button_7,
            ViewIds.dtmf_button_8, ViewIds.dtmf_button_9, ViewIds.dtmf_extra_button_1, ViewIds.dtmf_extra_button_2,
            ViewIds.dtmf_extra_button_3};
    private static final String[] DIGITS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    private static final int[] TONES = {ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3,
            ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
            ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0,
            ToneGenerator.TONE_DTMF_P};
    private static final int[] CODES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 11};

    private final BaseCallDTMFActivity activity;

    DialPadKeyListener(BaseCallDTMFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The first matching id wins and the loop returns, so each click sends at most one digit.
        for (int i = 0; i < KEYS.length; i++) {
            if (v.getId() == KEYS[i]) {
                BaseCallDTMFActivity.appendDtmfDigit(activity, DIGITS[i], TONES[i], CODES[i]);
                return;
            }
        }
    }
}
