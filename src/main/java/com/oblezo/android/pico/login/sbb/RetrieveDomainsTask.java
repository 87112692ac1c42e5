/*
 * Fetches the domain list from CmmsApi on a worker thread and passes it to SbbLoginHandler's
 * listener through onGetDomainList. On success the listener gets result.getDomains(); on failure
 * it gets null with FAILURE, so listeners must check the result before using the list.
 */
package com.oblezo.android.pico.login.sbb;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.ixlator.android.cmms.Domains;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.log.LogUtils;

import java.util.List;

final class RetrieveDomainsTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object[] params) {
    	return fetchDomains();
    }

	@Override
    protected final void onPostExecute(Object param) {
        super.onPostExecute((Void) param); 
        LoginResult rs;
        List domainList = null;
    	if (this.result == null) {
    		rs = LoginResult.FAILURE;
    	} else {
    		rs = LoginResult.SUCCESS;
			domainList = this.result.getDomains();
    	}
    	LogUtils.logDebug("SBBLoginHandler", "RetrieveDomainsTask: " + rs);
		if (owner.listener != null) {
			owner.listener.onGetDomainList(rs, domainList);
		}
    }
    
    private RetrieveDomainsTask(SbbLoginHandler owner) {
        this.owner = owner;
    }

    RetrieveDomainsTask(SbbLoginHandler owner, byte unused) {
        this(owner);
    }

    private Void fetchDomains() {
        try {
            // A CmmsException is only logged; result stays null, and the failure reaches the
            // listener without an error code.
            result = CmmsApi.getDomains(); 
        } catch (CmmsException e) {
            LogUtils.logError("SBBLoginHandler", "getDomainList error: " + e);
        }
        return null;
    }

    private int errorCode = -1;
    private final SbbLoginHandler owner;    
    private Domains result;
}
