/*
 * Starts the extended signup on a background thread with the handler's numbers, country, language,
 * feature flag, verification method, email and passkey, then reports to the handler's listener on
 * the UI thread. Success only means the call returned a response; its content is not examined.
 */
package com.oblezo.android.pico.paltel;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.ixlator.android.cmms.model.SignUpResponse;
import com.oblezo.log.LogUtils;

/**
 * Asks the server to validate the landline and mobile numbers by the handler's verification
 * method; the server then sends the signup code. The listener gets the landline number, the
 * account's user name.
 */
final class ValidateTask extends AsyncTask {

    final LoginHandler handler;
    private SignUpResponse validateResult;
    private int errorCode;

    private ValidateTask(LoginHandler loginHandler) {
        // The code stays -1 unless a CmmsException is caught.
        errorCode = -1;
        handler = loginHandler;
    }

    ValidateTask(LoginHandler loginHandler, byte byte0) {
        this(loginHandler);
    }

    private Void validateInBackground() {
        try {
            // Every argument is read from the handler when the task runs, so the handler's fields
            // must be set before execute.
            validateResult = CmmsApi.startSignUpExtended(
                    handler.landlineNumber, handler.mobileNumber,
                    handler.countryCode, handler.languageCode, handler.featureEnabled,
                    handler.verificationCode, handler.mobileNumber, handler.email, handler.passkey);
        } catch (CmmsException e) {
            errorCode = e.getErrorCode();
            LogUtils.logErrorException("PaltelLoginHandler", "ValidateTask", e);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        return validateInBackground();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute((Void) obj);
        // Any non-null response counts as success. A caught CmmsException leaves it null, which
        // gives FAILURE with the exception's code.
        LoginResult loginResult = validateResult == null ? LoginResult.FAILURE : LoginResult.SUCCESS;
        LogUtils.logDebug("PaltelLoginHandler", (new StringBuilder()).append("ValidateTask: ").append(loginResult).toString());
        // The listener is null once the activity is destroyed, and the result is then dropped.
        if (handler.listener != null) {
            handler.listener.onValidateResult(handler.landlineNumber, loginResult, errorCode);
        }
    }
}
