/*
 * Checks the email and phone fields of a GVTLoginActivity form when the submit view is clicked. An
 * invalid entry shows an alert whose button runs one shared InvalidInputClickListener. Valid
 * input, where empty fields also count as valid, makes the activity prepare its next step. It then
 * stores the email, and the phone with a +55 prefix, in preferences and tells the GVT login flow
 * that user data was entered.
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.content.DialogInterface;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.GeneralUtils;
import com.oblezo.log.ui.DialogHelper;

final class LoginSubmitClickListener implements View.OnClickListener {
   final GVTLoginActivity activity;
   final EditText emailField;
   final EditText phoneField;
   final DialogInterface.OnClickListener dialogListener;

   LoginSubmitClickListener(GVTLoginActivity activity, EditText emailField, EditText phoneField) {
      this.activity = activity;
      this.emailField = emailField;
      this.phoneField = phoneField;
      // One listener instance, built with this handler, serves both the email and the phone alert.
      this.dialogListener = new InvalidInputClickListener(this);
   }

   @Override
   public final void onClick(View view) {
      String email = this.emailField.getText().toString();
      String phone = this.phoneField.getText().toString();
      // Email is checked first, so when both fields are wrong only the email alert shows. An empty
      // email skips the pattern check.
      if(!Patterns.EMAIL_ADDRESS.matcher(email).matches() && !email.equals("")) {
         DialogHelper.showDialog(this.activity, this.activity.getString(StringIds.invalidEmailTitle), this.activity.getString(StringIds.invalidEmailMessage), this.dialogListener, this.activity.getString(StringIds.okButton), null, null, android.R.drawable.ic_dialog_alert);
      } else if(!(phone.length() >= 10 && phone.length() <= 11) && !phone.equals("")) {
         // a non-empty phone number must have 10 or 11 digits
         DialogHelper.showDialog(this.activity, this.activity.getString(StringIds.invalidPhoneTitle), this.activity.getString(StringIds.invalidPhoneMessage), this.dialogListener, this.activity.getString(StringIds.okButton), null, null, android.R.drawable.ic_dialog_alert);
      } else {
         // The next step is prepared before the values are stored and before the flow is notified.
         this.activity.prepareNextStep();
         Prefs.setString(PrefKey.GVT_USER_DATA_EMAIL, email);
         // The prefix is added even to an empty phone, which is then stored as just +55; a
         // 10-character entry 1234567890 is stored as +551234567890.
         Prefs.setString(PrefKey.GVT_USER_DATA_PHONENUMBER, "+55" + phone);
         GVTLoginFlow.getInstance().onUserDataEntered();
      }

   }
}
