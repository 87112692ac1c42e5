/*
 * Runs the CMMS login off the UI thread and applies its result. A CmmsException leaves the result
 * null and keeps its error code. Otherwise onPostExecute converts the ClientConfiguration with
 * LoginResultConverter, caches it, sets LoginManager to provider mode, applies it and reports
 * SUCCESS. The listener receives the error code, which stays -1 unless login threw.
 */
package com.oblezo.android.pico.paltel;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.ixlator.android.cmms.model.ClientConfiguration;
import com.oblezo.android.pico.genericlogin.LoginMode;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.cache.LoginCache;
import com.oblezo.log.LogUtils;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

final class LoginTask extends AsyncTask {

    final LoginHandler handler;
    private ClientConfiguration loginResult;
    private int errorCode;

    private LoginTask(LoginHandler loginHandler) {
        errorCode = -1;
        handler = loginHandler;
    }

    /**
     * The byte argument is ignored.
     */
    LoginTask(LoginHandler loginHandler, byte byte0) {
        this(loginHandler);
    }

    private Void loginInBackground() {
        try {
            loginResult = CmmsApi.login();
        } catch (CmmsException e) {
            errorCode = e.getErrorCode();
            LogUtils.logErrorException("PaltelLoginHandler", "LoginTask", e);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        return loginInBackground();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute((Void) obj);
        LoginResult loginResult1;
        // A null result means login threw or returned nothing; in the second case errorCode is
        // still -1.
        if (loginResult == null) {
            loginResult1 = LoginResult.FAILURE;
        } else {
            BCombinedLoginResultWrapper clientLoginResultWrapper = LoginResultConverter.convert(loginResult);
            // A fixed value is written under SP_UUID_KEY before the result is cached.
            Prefs.setString(PrefKey.SP_UUID_KEY, "3");
            LoginCache logincache = new LoginCache(null);
            logincache.save(clientLoginResultWrapper);
            // loginMode is set before applyLoginResult, so provider mode is already in place when
            // the result is applied.
            LoginManager.loginMode = LoginMode.PROVIDER;
            LoginManager.applyLoginResult(clientLoginResultWrapper);
            loginResult1 = LoginResult.SUCCESS;
        }
        LogUtils.logDebug("PaltelLoginHandler", (new StringBuilder()).append("LoginTask: ").append(loginResult1).toString());
        if (handler.listener != null) {
            handler.listener.onLoginResult(loginResult1, errorCode);
        }
    }
}
