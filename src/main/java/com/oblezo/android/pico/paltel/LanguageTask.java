/*
 * Fetches the client language resource in the background. doInBackground calls CmmsApi with the
 * stored domain, the current language code and the installed file's version, and keeps the result
 * in a field. onPostExecute then runs on the UI thread, saves a newly sent language file and
 * reports SUCCESS or FAILURE to the handler's listener.
 */
package com.oblezo.android.pico.paltel;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.model.LanguageResourceResult;
import com.ixlator.android.cmms.model.ResponseStatus;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.language.LanguageFileStore;
import com.oblezo.android.pico.language.LanguageStorage;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

final class LanguageTask extends AsyncTask {

    final LoginHandler handler;
    private LanguageResourceResult languageResult;
    private int errorCode;

    private LanguageTask(LoginHandler loginHandler) {
        errorCode = -1;
        handler = loginHandler;
    }

    /**
     * The byte argument is ignored; LoginHandler creates its tasks through this constructor,
     * passing 0.
     */
    LanguageTask(LoginHandler loginHandler, byte byte0) {
        this(loginHandler);
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        String pref_upc_domain = Prefs.getString(PrefKey.UPC_DOMAIN);
        // When the UPC_DOMAIN preference is missing, the default domain string from resources is
        // used instead.
        if (pref_upc_domain == null) {
            pref_upc_domain = AppContext.getContext().getString(StringIds.DEFAULT_UPC_DOMAIN);
        }
        languageResult = CmmsApi.getClientLanguageResource(pref_upc_domain, LanguageFileStore.getLanguageCode(),
                "Android", String.valueOf(LanguageFileStore.getInstance().getVersion()),
                LanguageStorage.storagePath, true);
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute((Void) obj);
        LoginResult loginResult;
        // A null or unsuccessful result maps to FAILURE, and nothing is saved.
        if (languageResult == null || !languageResult.isSuccess()) {
            loginResult = LoginResult.FAILURE;
        } else {
            // Only a NONE status saves the returned language and version; any other successful
            // status still yields SUCCESS without saving.
            if (languageResult.getStatus() == ResponseStatus.NONE) {
                LanguageStorage serverlanguage = new LanguageStorage();
                LogUtils.logDebug("PaltelLoginHandler", (new StringBuilder()).append("New language file from server, language: ").append(languageResult.getLanguage()).append(" version: ").append(languageResult.getVersion()).toString());
                LanguageStorage.saveLanguage(languageResult.getLanguage(), languageResult.getVersion());
            }
            loginResult = LoginResult.SUCCESS;
        }
        LogUtils.logDebug("PaltelLoginHandler", (new StringBuilder()).append("ClientLanguageResourceResultWrapper: ").append(loginResult).toString());
        // With no listener set, the result is only logged.
        if (handler.listener != null) {
            handler.listener.onLanguageLoaded(loginResult);
        }
    }
}
