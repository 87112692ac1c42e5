/*
 * Asks CmmsApi to start signup again with the details held on SbbLoginHandler, with the method
 * fixed to "IVR". It reports SUCCESS when a SignUpResponse comes back, and otherwise FAILURE with
 * the CmmsException error code. The request runs on a worker thread, and the listener is called on
 * the main thread in onPostExecute.
 */
package com.oblezo.android.pico.login.sbb;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.ixlator.android.cmms.model.SignUpResponse;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.log.LogUtils;

final class ResendCodeTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object[] params) {
    	return resendCode();
    }

	@Override
    protected final void onPostExecute(Object param) {
        super.onPostExecute((Void) param); 
        LoginResult rs;
    	if (this.result == null) {
			rs = LoginResult.FAILURE;
    	} else {
			rs = LoginResult.SUCCESS;
    	}
    	LogUtils.logDebug("SBBLoginHandler", "ResendCodeTask: " + rs);
		if (owner.listener != null) {
			owner.listener.onReSendResult(rs, errorCode);
		}
    }
    
    private ResendCodeTask(SbbLoginHandler owner) {
        this.owner = owner;
    }

    ResendCodeTask(SbbLoginHandler owner, byte unused) {
        this(owner);
    }
    
    private Void resendCode() {
        try {
        	result = CmmsApi.startSignUp(owner.landline, owner.mobile, 
        			owner.username, owner.password, owner.enabled, "IVR", owner.passkey);
        } catch (CmmsException e) {
            errorCode = e.getErrorCode();
            LogUtils.logErrorException("SBBLoginHandler", "ResendCodeTask", e);
        }
        return null;

    }

    /**
     * This is left at -1 when the call returns without throwing, including when the response is
     * null.
     */
    private int errorCode = -1;
    private final SbbLoginHandler owner;
    private SignUpResponse result;

}
