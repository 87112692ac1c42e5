/*
 * Sends owner.pushToken to CmmsApi on a worker thread and reports the outcome to SbbLoginHandler's
 * listener through onUpdatePushTokenResult. No reply is kept, so success is tracked with a boolean
 * that is set only when updatePushToken finishes without a CmmsException.
 */
package com.oblezo.android.pico.login.sbb;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.log.LogUtils;

final class UpdatePushTokenTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object[] params) {
    	return updatePushToken();
    }

	@Override
	protected final void onPostExecute(Object param) {
        super.onPostExecute((Void) param); 
        LoginResult rs;
    	if (!succeeded) {
			rs = LoginResult.FAILURE;
		} else {
			rs = LoginResult.SUCCESS;
    	}
    	LogUtils.logDebug("SBBLoginHandler", "UpdatePushTokenTask: " + rs);
		if (owner.listener != null) {
			owner.listener.onUpdatePushTokenResult(rs, errorCode);
		}
	}

    private UpdatePushTokenTask(SbbLoginHandler owner) {
    	this.owner = owner;
    }

    UpdatePushTokenTask(SbbLoginHandler owner, byte unused) {
        this(owner);
    }
    
    private Void updatePushToken() {
        try {
            CmmsApi.updatePushToken(owner.pushToken);
            succeeded = true;
        } catch (CmmsException e) {
            errorCode = e.getErrorCode();
            LogUtils.logErrorException("SBBLoginHandler", "CmmsApi - updatePushToken", e);
            succeeded = false;
        }
        return null;
    } 
    
    /**
     * This defaults to false, so a task whose background work never set it reports FAILURE.
     */
    private boolean succeeded;
    /**
     * Holds the CmmsException code on failure and -1 on success.
     */
    private int errorCode = -1;
    private final SbbLoginHandler owner;
}
