/*
 * Completes signup with the code held on SbbLoginHandler and, when a response arrives, resets
 * local sync state before telling the listener. signUp runs on a worker thread. onPostExecute runs
 * on the main thread: it disconnects XmppConnection, sets FIRST_SYNC_FLAG and
 * PALTEL_CLEAR_ADDRESSBOOK, and clears PALTEL_PUSH_TOKEN. It then reports SUCCESS or FAILURE with
 * the error code.
 */
package com.oblezo.android.pico.login.sbb;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.ixlator.android.cmms.model.LoginResponse2;
import com.oblezo.android.engine.xmpp.connection.XmppConnection;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

final class SignupTask extends AsyncTask {
    
    @Override
    protected final Object doInBackground(Object[] params) {
    	return signUp();
    }

	@Override
    protected final void onPostExecute(Object param) {
        super.onPostExecute((Void) param); 
        LoginResult rs;
    	if (result == null) {
			rs = LoginResult.FAILURE;
    	} else {
            XmppConnection.getInstance().disconnect();
            Prefs.setBoolean(PrefKey.FIRST_SYNC_FLAG, true);
            Prefs.setBoolean(PrefKey.PALTEL_CLEAR_ADDRESSBOOK, true);
            Prefs.setString(PrefKey.PALTEL_PUSH_TOKEN, null);            
            LogUtils.logDebug("SBBLoginHandler", 
            		"casr.getPhoneNumber(): " + result.getPhoneNumber());    			
			rs = LoginResult.SUCCESS;
    	} 
    	LogUtils.logDebug("SBBLoginHandler", "SignupTask: " + rs);
		if (owner.listener != null) {
			owner.listener.onSignupResult(rs, errorCode);
		}
    }
    
    private SignupTask(SbbLoginHandler owner) {
        this.owner = owner;
    }

    SignupTask(SbbLoginHandler owner, byte unused) {
        this(owner);
    }

    private Void signUp() {
        try {
            // The clear-address-book flag is set before the request, so it stays true even when
            // signup fails.
            Prefs.setBoolean(PrefKey.PALTEL_CLEAR_ADDRESSBOOK, true);
            result = CmmsApi.signup(owner.signupCode);
        } catch (CmmsException e) {
            errorCode = e.getErrorCode();
            LogUtils.logErrorException("SBBLoginHandler", "SignupTask", e);
        } catch (Throwable t) {
        	LogUtils.logDebug("SBBLoginHandler", "SignupTask failed: " + t);
        }
        return null;
    }  

    private int errorCode = -1;
    private LoginResponse2 result;
    private final SbbLoginHandler owner;

}
