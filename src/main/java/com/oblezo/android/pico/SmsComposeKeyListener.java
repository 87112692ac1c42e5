/*
 * Makes the Enter key in the recipient field add the typed text as a recipient, clear the field
 * and hide the keyboard. These are the same steps SmsComposeFocusListener takes when focus is
 * lost.
 */
package com.oblezo.android.pico;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.oblezo.log.ui.DialogHelper;

final class SmsComposeKeyListener implements View.OnKeyListener {

    final SmsComposeActivity activity;
    final EditText input;
    final ImageButton sendButton;

    SmsComposeKeyListener(SmsComposeActivity activity_, EditText input_, ImageButton sendButton_) {
        activity = activity_;
        input = input_;
        sendButton = sendButton_;
    }

    @Override
    public boolean onKey(final View v, int keyCode, KeyEvent event) {
        // Only key-down is handled, so one press of Enter adds the recipient once and not again on
        // key-up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                final String text = input.getText().toString();

                if (!text.equals("")) {
                    SmsComposeActivity.addRecipientTo(activity, text);
                    input.setText("");
                    DialogHelper.hideKeyboard(activity, sendButton);
                    // Returning true consumes Enter. False, returned for an empty field or any
                    // other key, leaves the event to default handling.
                    return true;
                }
                else
                    return false;
            }
        }

        return false;
    }
}
