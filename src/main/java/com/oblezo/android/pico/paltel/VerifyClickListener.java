/*
 * Submits the typed value as the signup passkey. An empty field is reported to swipePage as
 * EMPTY_INPUT. Otherwise the keyboard is hidden, progress is shown and LoginHandler.signup starts;
 * signup stores the value so that retrySignup can reuse it.
 */
package com.oblezo.android.pico.paltel;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.oblezo.android.pico.login.LoginErrorCode;
import com.oblezo.android.pico.util.ScreenUtils;

final class VerifyClickListener implements android.view.View.OnClickListener {

    final PaltelLoginActivity activity;
    final EditText input;

    VerifyClickListener(PaltelLoginActivity loginActivity, EditText edittext) {
        activity = loginActivity;
        input = edittext;
    }

    @Override
    public final void onClick(View view) {
        String s = input.getText().toString();
        if (!s.equals("")) {
            // "input_method" is the system service name for InputMethodManager, and the soft
            // keyboard is hidden through the field's window token.
            ScreenUtils.hide(activity);
            ((InputMethodManager)activity.getSystemService("input_method")).hideSoftInputFromWindow(input.getWindowToken(), 0);
            activity.showProgress();
            LoginHandler.getInstance().signup(s);
            return;
        } else {
            activity.swipePage(LoginErrorCode.EMPTY_INPUT);
            return;
        }
    }
}
