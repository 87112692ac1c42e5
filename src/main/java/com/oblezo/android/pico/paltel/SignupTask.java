package com.oblezo.android.pico.paltel;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.ixlator.android.cmms.model.LoginResponse2;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

/**
 * Signs up with the code the server sent. The listener also learns whether the server refused
 * because the account reached its number of signups (HTTP 429) and the signup's validation type
 * ("portal" when the user finishes the signup on the operator's portal).
 */
final class SignupTask extends AsyncTask {

    final LoginHandler handler;
    private LoginResponse2 signupResult;
    private int errorCode;

    private SignupTask(LoginHandler loginHandler) {
        errorCode = -1;
        handler = loginHandler;
    }

    SignupTask(LoginHandler loginHandler, byte byte0) {
        this(loginHandler);
    }

    private Void signupInBackground() {
        try {
            signupResult = CmmsApi.signup(handler.signupPasskey);
        } catch (CmmsException e) {
            errorCode = e.getErrorCode();
            LogUtils.logErrorException("PaltelLoginHandler", "SignupTask", e);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        return signupInBackground();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute((Void) obj);
        LoginResult loginResult;
        String signupType = null;
        if (signupResult == null) {
            loginResult = LoginResult.FAILURE;
        } else {
            // A new account syncs its whole address book and registers its push token again.
            Prefs.setBoolean(PrefKey.PALTEL_CLEAR_ADDRESSBOOK, true);
            Prefs.setString(PrefKey.PALTEL_PUSH_TOKEN, null);
            if (signupResult.attributes != null) {
                signupType = (String) signupResult.attributes.get("com.ixlator.cmms.application.validation.type");
            }
            loginResult = LoginResult.SUCCESS;
        }
        LogUtils.logDebug("PaltelLoginHandler", (new StringBuilder()).append("SignupTask: ").append(loginResult).toString());
        if (handler.listener != null) {
            handler.listener.onSignupResult(loginResult, errorCode, errorCode == 429, signupType);
        }
    }
}
