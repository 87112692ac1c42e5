/*
 * Downloads the string resource for the current domain and language on a worker thread and reports
 * the result to SbbLoginHandler's listener. doInBackground resolves the domain like the other
 * tasks, using UPC_DOMAIN with default_domain as the fallback. It passes the language code and
 * current file version from LanguageFileStore, together with LanguageStorage.storagePath.
 * onPostExecute runs on the main thread and saves language details only for one reply status.
 */
package com.oblezo.android.pico.login.sbb;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.model.LanguageResourceResult;
import com.ixlator.android.cmms.model.ResponseStatus;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.android.pico.language.LanguageFileStore;
import com.oblezo.android.pico.language.LanguageStorage;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.StringIds;
import com.oblezo.log.LogUtils;

final class LanguageResourceTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object[] params) {
    	String client = Prefs.getString(PrefKey.UPC_DOMAIN);
    	if (client == null) {
    		client = AppContext.getContext().getString(StringIds.default_domain);
    	}
    	result = CmmsApi.getClientLanguageResource(client, 
    			LanguageFileStore.getLanguageCode(), "Android", 
    			String.valueOf(LanguageFileStore.getInstance().getVersion()),
    			LanguageStorage.storagePath, true);
        return null; 
    }

	@Override
    protected final void onPostExecute(Object unused) {
        super.onPostExecute((Void) unused); 
        LoginResult rs;
    	if (result == null || !result.isSuccess()) {
    		rs = LoginResult.FAILURE;
    	} 
    	else {
			rs = LoginResult.SUCCESS;
    		// Every successful reply counts as SUCCESS, but the language and version are saved
    		// only when the status is NONE; other statuses report success without saving anything.
    		if (result.getStatus() == ResponseStatus.NONE) {
    			new LanguageStorage();
    			LogUtils.logDebug("SBBLoginHandler", "New language file from server, " + 
    					"language: " + result.getLanguage() + " version: " + result.getVersion());
    			LanguageStorage.saveLanguage(result.getLanguage(), result.getVersion());
	    	}
    	}
    	LogUtils.logDebug("SBBLoginHandler", "ClientLanguageResourceResultWrapper: " + rs);
		// With no listener attached the outcome is only logged.
		if (owner.listener != null) {
			owner.listener.onLanguageResourcesResult(rs);
		}
    }
    
    private LanguageResourceTask(SbbLoginHandler owner) {
        this.owner = owner;
    }

    LanguageResourceTask(SbbLoginHandler owner, byte unused) {
        this(owner);
    }

	private LanguageResourceResult result;
    private int errorCode = -1;
    private final SbbLoginHandler owner;
}
