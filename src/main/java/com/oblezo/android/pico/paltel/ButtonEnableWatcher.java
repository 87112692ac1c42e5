/*
 * Keeps a submit button usable only while a text field holds text. After each edit it enables or
 * disables the button and sets its text color from one of two color strings.
 */
package com.oblezo.android.pico.paltel;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.oblezo.android.pico.ColorIds;

final class ButtonEnableWatcher implements TextWatcher {

    final PaltelLoginActivity activity;
    final EditText input;
    final Button submitButton;

    ButtonEnableWatcher(PaltelLoginActivity loginActivity, EditText edittext, Button button) {
        activity = loginActivity;
        input = edittext;
        submitButton = button;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Reads input's own text rather than the Editable passed in, so whitespace alone counts as
        // text. Both color strings must parse with Color.parseColor, which throws
        // IllegalArgumentException otherwise.
        boolean flag = !input.getText().toString().equals("");
        submitButton.setEnabled(flag);
        if (flag) {
            submitButton.setTextColor(Color.parseColor(activity.getString(ColorIds.ENABLED_TEXT)));
            return;
        } else {
            submitButton.setTextColor(Color.parseColor(activity.getString(ColorIds.DISABLED_TEXT)));
            return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {

    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {

    }
}
