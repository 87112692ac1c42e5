/*
 * Handles the submit button of the credentials form. It hides the keyboard, reads four text fields
 * and passes them to LoginHandler.validateCredentials, along with the activity's country code, the
 * device language and the activity's pending code. With the phone-check feature on, only the first
 * field is used. That field must parse as a valid number for the country code and be at least ten
 * characters long. With the feature off, all four fields must be non-empty. Rejected input goes to
 * the activity's swipePage with an error code instead of reaching the handler.
 */
package com.oblezo.android.pico.paltel;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.login.LoginErrorCode;
import com.oblezo.log.ui.DialogHelper;

import java.util.Locale;

final class SubmitClickListener implements android.view.View.OnClickListener {

    final EditText thirdField;
    final PaltelLoginActivity activity;
    final EditText firstField;
    final EditText secondField;
    final EditText fourthField;
    final TextView statusView;

    SubmitClickListener(PaltelLoginActivity loginActivity, TextView textview, EditText edittext, EditText edittext1,
    EditText edittext2, EditText edittext3) {
        activity = loginActivity;
        statusView = textview;
        firstField = edittext;
        secondField = edittext1;
        thirdField = edittext2;
        fourthField = edittext3;
    }

    @Override
    public final void onClick(View view) {
        DialogHelper.hideKeyboard(activity, statusView);
        String first = firstField.getText().toString();
        // Stored on the activity before any check, so empty or rejected input is kept there too.
        activity.firstInput = first;
        String second = secondField.getText().toString();
        String third = thirdField.getText().toString();
        String fourth = fourthField.getText().toString();
        String displayLanguage = Locale.getDefault().getLanguage();
        String countryCode = activity.countryCode;
        if (FeatureFlags.isResourceTrue(StringIds.FEATURE_PHONE_CHECK)) {
            boolean flag = false;
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {

                // The activity's country code is the parsing region; a parse failure, including on
                // empty input, leaves flag false.
                flag = phoneUtil.isValidNumber(phoneUtil.parse(first, countryCode));

            } catch (NumberParseException e) {

            }
            if (!first.equals("")) {
                // The length check counts raw characters, including spaces and a plus sign, so a
                // number that libphonenumber accepts at nine characters is still rejected as
                // INVALID_PHONE.
                if (flag && first.length() >= 10) {
                    activity.showProgress();
                    // The three unused fields are sent as null. The default locale's language
                    // code is passed as the language code.
                    LoginHandler.getInstance().validateCredentials(
                            first, null, null, null, countryCode, displayLanguage, activity.pendingCode);
                    return;
                }
                activity.swipePage(LoginErrorCode.INVALID_PHONE);
                return;
            } else {
                activity.swipePage(LoginErrorCode.EMPTY_INPUT);
                return;
            }
        }
        // The fields map in order to landline, mobile, email and passkey in LoginHandler; any
        // empty field stops the submit.
        if (!first.equals("") && !second.equals("") && !third.equals("") && !fourth.equals("")) {
            activity.showProgress();
            LoginHandler.getInstance().validateCredentials(
                    first, second, third, fourth, countryCode, displayLanguage, activity.pendingCode);
            return;
        } else {
            activity.swipePage(LoginErrorCode.EMPTY_INPUT);
            return;
        }
    }
}
