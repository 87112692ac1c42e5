/*
 * Performs the CMMS login in the background. On the UI thread it converts the returned
 * ClientConfiguration into the app's combined login result, applies it and reports SUCCESS or
 * FAILURE with the error code to the handler's listener. On success it records an update message
 * when checkForUpdate finds one, caches the result, marks LoginManager as logged in, resets the
 * stored last error code and stores the login time. doInBackground only fills loginResult and
 * errorCode, and all preference and LoginManager changes happen in onPostExecute.
 */
package com.oblezo.android.pico.peerless;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.ixlator.android.cmms.model.ClientConfiguration;
import com.oblezo.android.pico.cache.LoginCache;
import com.oblezo.android.pico.genericlogin.LoginMode;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.login.UPCLoginActivity;
import com.oblezo.android.pico.login.UpdateManager;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.android.pico.paltel.LoginResultConverter;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

final class LoginTask extends AsyncTask<Void, Void, Void> {
    final AutoLoginHandler loginHandler;
    private int errorCode;
    private ClientConfiguration loginResult;

    private LoginTask(AutoLoginHandler handler) {
        loginHandler = handler;
        errorCode = -1;
    }

    LoginTask(AutoLoginHandler handler, byte unused) {
        this(handler);
    }

    /**
     * A CmmsException leaves loginResult null, which onPostExecute treats as FAILURE, while
     * errorCode keeps the exception's code.
     */
    private Void login() {
        try {
            loginResult = CmmsApi.login();
        } catch (CmmsException e) {
            errorCode = e.getErrorCode();
            LogUtils.logErrorException("PeerlessLoginHandler", "LoginTask", e);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void unused) {
        LoginResult result;
        super.onPostExecute(unused);
        if (loginResult == null) {
            result = LoginResult.FAILURE;
        } else {
            BCombinedLoginResultWrapper resultWrapper = LoginResultConverter.convert(loginResult);
            Prefs.setString(PrefKey.SP_UUID_KEY, "3");
            com.oblezo.android.pico.login.LoginResult updateType = UPCLoginActivity.checkForUpdate(resultWrapper);
            if (updateType != null) {
                String lastUpdateMsg = Prefs.getString(PrefKey.SP_LAST_UPDATE_MSG);
                // Only CRITICAL_UPDATE_VERSION marks the message critical. Any other non-null
                // update type sets it as non-critical.
                boolean isCriticalUpdate = updateType == com.oblezo.android.pico.login.LoginResult.CRITICAL_UPDATE_VERSION;
                UpdateManager.getInstance();
                UpdateManager.setUpdateMessage(lastUpdateMsg, isCriticalUpdate);
            }
            new LoginCache(null).save(resultWrapper);
            LoginManager.loginMode = LoginMode.LOGGED_IN;
            LoginManager.applyLoginResult(resultWrapper);
            // Stores -1, the value errorCode holds when no CmmsException occurred, replacing any
            // code saved by an earlier failed silent login.
            Prefs.setInt(PrefKey.PEERLESS_LAST_ERROR_CODE, -1);
            Prefs.setLong(PrefKey.PEERLESS_LAST_TIME_LOGIN, System.currentTimeMillis());
            result = LoginResult.SUCCESS;
        }
        LogUtils.logDebug("PeerlessLoginHandler", "LoginTask: " + result);
        if (loginHandler.listener != null) {
            loginHandler.listener.onLoginResult(result, errorCode);
        }
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return login();
    }
}
