/*
 * Fetches the languages offered for the current domain on a worker thread and reports the outcome
 * to SbbLoginHandler's listener. fetchClientLanguage reads UPC_DOMAIN, falls back to the
 * default_domain string when it is unset, and stores the CmmsApi reply in result. onPostExecute
 * then runs on the main thread. When a language list is present it saves it through
 * LanguageManager, and it maps the outcome to SUCCESS or FAILURE.
 */
package com.oblezo.android.pico.login.sbb;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.ixlator.android.cmms.DomainLanguages;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.android.pico.language.LanguageManager;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.StringIds;
import com.oblezo.log.LogUtils;

final class ClientLanguageLookupTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object[] params) {
    	return fetchClientLanguage();
    }

	@Override
    protected final void onPostExecute(Object param) {
        super.onPostExecute((Void) param); 
        LoginResult rs;
        // A reply without a language list counts as a failure, the same as a thrown CmmsException,
        // which leaves result null.
        if (this.result != null && this.result.getLanguages() != null) {
        	LogUtils.logDebug("SBBLoginHandler", "dlr is not empty ");
			LanguageManager.getInstance();
			LanguageManager.saveAvailableLanguages(this.result.getLanguages());
			rs = LoginResult.SUCCESS;
        } else {
        	LogUtils.logDebug("SBBLoginHandler", "dlr = null ");
    		rs = LoginResult.FAILURE;
    	}
    	LogUtils.logDebug("SBBLoginHandler", "ClientLanguageResourceResultWrapper: " + rs);
		// With no listener attached the outcome is dropped, though any saved languages still
		// persist.
		if (owner.listener != null) {
			owner.listener.onLanguageSelectionResult(rs);
		}
    }
    
    private ClientLanguageLookupTask(SbbLoginHandler owner) {
    	this.owner = owner;
    }

    /**
     * This is the package-visible entry point; the byte argument is ignored and the constructor
     * only delegates to the private one.
     */
    ClientLanguageLookupTask(SbbLoginHandler owner, byte unused) {
        this(owner);
    }
    
    private Void fetchClientLanguage() {
        String client = Prefs.getString(PrefKey.UPC_DOMAIN);
        if (client == null) {
			client = AppContext.getContext().getString(StringIds.default_domain);
		}
        try {
        	result = CmmsApi.getDomainLanguages(client, "Android".toLowerCase());
        } catch (CmmsException e) {
        	LogUtils.logDebug("SBBLoginHandler", "oops: " + e.getMessage());
        	return null;
        }
        LogUtils.logDebug("SBBLoginHandler", "success");
        return null;
    }
  
    private final SbbLoginHandler owner;
    private DomainLanguages result;
}
