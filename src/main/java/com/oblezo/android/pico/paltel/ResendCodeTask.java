/*
 * Asks CMMS to start the signup again with the details LoginHandler stored from its last
 * validateCredentials call, then reports through onResendCodeResult. Only a null response counts
 * as failure; the response's contents are not checked.
 */
package com.oblezo.android.pico.paltel;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.ixlator.android.cmms.model.SignUpResponse;
import com.oblezo.log.LogUtils;

final class ResendCodeTask extends AsyncTask {

    final LoginHandler handler;
    private SignUpResponse resendResult;
    private int errorCode;

    private ResendCodeTask(LoginHandler loginHandler) {
        errorCode = -1;
        handler = loginHandler;
    }

    ResendCodeTask(LoginHandler loginHandler, byte byte0) {
        this(loginHandler);
    }

    private Void resendInBackground() {
        try {
            // The landline number fills both of the first two arguments, and the channel is the
            // fixed string "IVR".
            resendResult = CmmsApi.startSignUpExtended(
                    handler.landlineNumber, handler.landlineNumber,
                    handler.countryCode, handler.languageCode, handler.featureEnabled,
                    "IVR", handler.mobileNumber, handler.email, handler.passkey);
        } catch (CmmsException e) {
            errorCode = e.getErrorCode();
            LogUtils.logErrorException("PaltelLoginHandler", "ResendCodeTask", e);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        return resendInBackground();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute((Void) obj);
        LoginResult loginResult;
        // errorCode stays -1 when the call returned null without throwing.
        if (resendResult == null) {
            loginResult = LoginResult.FAILURE;
        } else {
            loginResult = LoginResult.SUCCESS;
        }
        LogUtils.logDebug("PaltelLoginHandler", (new StringBuilder()).append("ResendCodeTask: ").append(loginResult).toString());
        if (handler.listener != null) {
            handler.listener.onResendCodeResult(loginResult, errorCode);
        }
    }
}
