/*
 * Takes the entered username on click. An empty value sends the activity to the FIELDS_ARE_EMPTY
 * page. Otherwise the soft keyboard is hidden, progress is shown and the username is kept in
 * activity.passkey, and signup or the terms screen follows.
 */
package com.oblezo.android.pico.login.sbb;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.oblezo.android.pico.login.LoginErrorCode;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.util.KeyboardUtils;

final class UsernameConfirmListener implements View.OnClickListener {
  private final SBBLoginActivity activity;
  private final EditText inputField;

  UsernameConfirmListener(SBBLoginActivity atvt, EditText ipf) {
    activity = atvt;
    inputField = ipf;
  }

  @Override
  public final void onClick(View view) {
    String username = inputField.getText().toString();
    
    if (username.equals("")) {
      activity.swipePage(LoginErrorCode.FIELDS_ARE_EMPTY);
    } else {
      KeyboardUtils.hideKeyboard(activity);
	  InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	  imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
      
    	activity.showProgress();
      activity.passkey = username;
    	// Signup runs at once only when the UPC_T_AND_C flag is set; otherwise the terms are shown
    	// first, with passkey already set in both cases.
    	if (Prefs.getBoolean(PrefKey.UPC_T_AND_C)) {
        SbbLoginHandler.getInstance().signup(activity.passkey);    	  
    	} else {
    	  activity.showTermsAndConditions();
    	}
    }
  }

}
