/*
 * Starts signup verification with the details held on SbbLoginHandler, using owner.code as the
 * method where ResendCodeTask passes "IVR". It reports both the request outcome and the verified
 * flag. validate runs on a worker thread and catches every Throwable, so any failure leaves result
 * null. onPostExecute then runs on the main thread and passes FAILURE, the error code and false.
 */
package com.oblezo.android.pico.login.sbb;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.ixlator.android.cmms.model.SignUpResponse;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.log.LogUtils;

final class ValidateTask extends AsyncTask {
    
    @Override
    protected final Object doInBackground(Object[] params) {
    	return validate();
    }

	@Override
	protected final void onPostExecute(Object param) {
        super.onPostExecute((Void) param); 
        LoginResult rs;  
    	boolean result;
    	if (this.result == null) {
    		result = false;
    		rs = LoginResult.FAILURE;
    	} else {
			// SUCCESS only means a response arrived; whether it was verified is the separate
			// boolean taken from isVerified.
			result = this.result.isVerified();
			this.result.getAttributes().get("com.ixlator.cmms.application.validation.type");
			rs = LoginResult.SUCCESS;
    	}
    	LogUtils.logDebug("SBBLoginHandler", "ValidateTask: " + rs);
		if (owner.listener != null) {
			owner.listener.onValidateResult(rs, errorCode, result);
		}
    }
    
    private ValidateTask(SbbLoginHandler owner) {
    	this.owner = owner;
    }

    ValidateTask(SbbLoginHandler owner, byte unused) {
        this(owner);
    }
    
    private Void validate() {
        try {
            result = CmmsApi.startSignUp(owner.landline, owner.mobile, 
            		owner.username, owner.password, owner.enabled,
            		owner.code, owner.passkey);
        } catch (CmmsException e) {
            errorCode = e.getErrorCode();
            LogUtils.logErrorException("SBBLoginHandler", "ValidateTask", e);
        } catch (Throwable t) {
            LogUtils.logErrorException("SBBLoginHandler", "ValidateTask Throwable", t);
        }
        return null;
    } 
    
    private SignUpResponse result;
    /**
     * This is set only from a CmmsException; other Throwables leave it at -1.
     */
    private int errorCode = -1;
    private final SbbLoginHandler owner;
}
