/*
 * Performs the CMMS login on a worker thread, then on the main thread turns the returned
 * ClientConfiguration into the app's login state before notifying SbbLoginHandler's listener.
 * login stores either the session or the CmmsException error code. onPostExecute converts the
 * session, caches it, sets the login mode and applies it, then reports SUCCESS or FAILURE together
 * with the error code.
 */
package com.oblezo.android.pico.login.sbb;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.ixlator.android.cmms.model.ClientConfiguration;
import com.oblezo.android.pico.cache.LoginCache;
import com.oblezo.android.pico.genericlogin.LoginMode;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.paltel.LoginResultConverter;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

final class LoginTask extends AsyncTask {

    /**
     * This stays -1 unless CmmsApi.login throws a CmmsException, so a null session returned
     * without an exception reports FAILURE with -1.
     */
    private int errorCode = -1;
    private ClientConfiguration session;
    
    private LoginTask(SbbLoginHandler owner) {
    	super();
        this.owner = owner;
    }

    LoginTask(SbbLoginHandler owner, byte unused) {
        this(owner);
    }
 
    @Override
    protected final Object doInBackground(Object... params) {
        return login();
    }
    
	@Override
	protected final void onPostExecute(Object result) {
        super.onPostExecute((Void) result); 
        LoginResult rs;
    	if (session == null) {
    		rs = LoginResult.FAILURE;
    	} 
    	else {
    		BCombinedLoginResultWrapper loginResult = LoginResultConverter.convert(session);
			Prefs.setString(PrefKey.SP_UUID_KEY, "3");
			// The converted result is both cached and applied, and loginMode is set to CMMS before
			// applyLoginResult runs; the last-login time is stored in epoch milliseconds.
			new LoginCache(null).save(loginResult);
	    	LoginManager.loginMode = LoginMode.CMMS;
	    	LoginManager.applyLoginResult(loginResult);
	    	Prefs.setLong(PrefKey.PEERLESS_LAST_TIME_LOGIN, System.currentTimeMillis());
			rs = LoginResult.SUCCESS;
		}
    	LogUtils.logDebug("SBBLoginHandler", "LoginTask: " + rs);
		if (owner.listener != null) {
			owner.listener.onLoginResult(rs, errorCode);
		}
    }

    private Void login() {
        try {
            session = CmmsApi.login();
        } 
        catch (CmmsException e) {
            errorCode = e.getErrorCode();
            LogUtils.logErrorException("SBBLoginHandler", "LoginTask", e);
        }
        return null;
    }  
    
    private final SbbLoginHandler owner;

}
