/*
 * Reads the username, phone and password fields when the login button is clicked, saves all three
 * to Prefs, and checks the phone number with libphonenumber. Empty fields or an invalid number
 * send the activity to an error page through swipePage. Otherwise the keyboard is hidden, progress
 * is shown, and SbbLoginHandler.validate receives the number, its E.164 form, the device language
 * and the activity's loginMethod.
 */
package com.oblezo.android.pico.login.sbb;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.oblezo.android.pico.login.LoginErrorCode;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.ui.DialogHelper;

import java.util.Locale;

/** Listener for the LOGIN button click. */
final class LoginSubmitListener implements View.OnClickListener {
  private final SBBLoginActivity activity;
  private final EditText usernameField;
  private final EditText phoneField;
  private final EditText passwordField;
  private final Button loginButton;

  LoginSubmitListener(SBBLoginActivity atvt, EditText usn, EditText pnf, EditText pwf, Button lb) {
    activity = atvt;
    usernameField = usn;
    phoneField = pnf;
    passwordField = pwf;
    loginButton = lb;
  }

  @Override
  public final void onClick(View view) {
    String username = usernameField.getText().toString();
    String number = phoneField.getText().toString();
    activity.mobileNumber = number;
    String password = passwordField.getText().toString();
    String language = Locale.getDefault().getLanguage();

    // The raw inputs are saved before any check, so entries that are then rejected are still
    // stored.
    Prefs.setString(PrefKey.SBB_PHONE_NUMBER, activity.mobileNumber);
    Prefs.setString(PrefKey.SBB_PASSWORD, password);
    Prefs.setString(PrefKey.SBB_USERNAME, username);

    // With an empty default region, parse needs a leading '+' to find the country code, so
    // "41791234567" becomes "+41791234567" before parsing.
    if (number.length() > 0 && number.charAt(0) != '+') {
      number = '+' + number;
    }

    boolean validNumber = false;
    String formattedNumber = null;
    
    final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    final Phonenumber.PhoneNumber phoneNumber;
    try {
    	// If parsing fails, validNumber stays false and formattedNumber stays null, so the else-if
    	// below reports INVALID_PHONE_NUMBER.
    	phoneNumber = phoneUtil.parse(number, "");
    	validNumber = phoneUtil.isValidNumber(phoneNumber);
    	formattedNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
    } catch (NumberParseException e) {
      // unparsable number, treated as invalid below
    }
    
    // Empty fields are checked first, so an empty phone field reports FIELDS_ARE_EMPTY and not an
    // invalid number.
    if (username.equals("") || number.equals("") || password.equals("")) {
      activity.swipePage(LoginErrorCode.FIELDS_ARE_EMPTY);
    } else if (!validNumber) {
      activity.swipePage(LoginErrorCode.INVALID_PHONE_NUMBER);
    } else {
    	DialogHelper.hideKeyboard(activity, loginButton);
    	activity.showProgress();
        // number here carries the added '+', while activity.mobileNumber keeps the text as typed.
        SbbLoginHandler.getInstance().validate(username, number, password, formattedNumber, language, activity.loginMethod);
    }
  }
}
