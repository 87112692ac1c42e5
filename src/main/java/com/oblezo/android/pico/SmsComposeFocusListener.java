/*
 * When the recipient field loses focus, any text left in it becomes a recipient through
 * SmsComposeActivity.addRecipientTo. The field is then cleared and the keyboard hidden.
 */
package com.oblezo.android.pico;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.oblezo.log.ui.DialogHelper;

final class SmsComposeFocusListener implements View.OnFocusChangeListener {

    final SmsComposeActivity activity;
    final EditText input;
    final ImageButton sendButton;

    SmsComposeFocusListener(SmsComposeActivity activity_, EditText input_, ImageButton sendButton_) {
        activity = activity_;
        input = input_;
        sendButton = sendButton_;
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {

        if (!hasFocus) {
            // The text is not trimmed, so a field holding only spaces still becomes a recipient;
            // only an empty field is skipped.
            final String text = input.getText().toString();

            if (!text.equals("")) {
                SmsComposeActivity.addRecipientTo(activity, text);
                input.setText("");
                DialogHelper.hideKeyboard(activity, sendButton);
            }
        }
    }
}
