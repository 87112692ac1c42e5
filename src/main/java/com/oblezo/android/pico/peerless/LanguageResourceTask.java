/*
 * Asks CMMS for the client language resource in the background and, on the UI thread, saves a
 * newly delivered language file and reports SUCCESS or FAILURE to the handler's listener. The
 * request carries the stored UPC domain, or the default_upc_domain string when none is stored,
 * along with the current language code, the platform name and the installed file version. Unlike
 * the other tasks' callbacks, the listener call here carries no error code.
 */
package com.oblezo.android.pico.peerless;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.model.LanguageResourceResult;
import com.ixlator.android.cmms.model.ResponseStatus;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.language.LanguageFileStore;
import com.oblezo.android.pico.language.LanguageStorage;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

final class LanguageResourceTask extends AsyncTask<Void, Void, Void> {
    final AutoLoginHandler loginHandler;
    private int errorCode;
    private LanguageResourceResult languageResult;

    private LanguageResourceTask(AutoLoginHandler handler) {
        loginHandler = handler;
        errorCode = -1;
    }

    LanguageResourceTask(AutoLoginHandler handler, byte unused) {
        this(handler);
    }

    @Override
    protected final Void doInBackground(Void... params) {
        String upcDomain = Prefs.getString(PrefKey.UPC_DOMAIN);
        languageResult = CmmsApi.getClientLanguageResource(upcDomain != null ? upcDomain : AppContext.getContext().getString(StringIds.default_upc_domain),
                LanguageFileStore.getLanguageCode(), "Android",
                String.valueOf(LanguageFileStore.getInstance().getVersion()), LanguageStorage.storagePath, true);
        return null;
    }

    @Override
    protected final void onPostExecute(Void unused) {
        LoginResult result;
        super.onPostExecute(unused);
        // A null result and an unsuccessful result both map to FAILURE, and the status is read
        // only once success is known.
        if (languageResult == null || !languageResult.isSuccess()) {
            result = LoginResult.FAILURE;
        } else {
            // Only a NONE status saves the language and version taken from the result. Any other
            // successful status still yields SUCCESS without writing a file.
            if (languageResult.getStatus() == ResponseStatus.NONE) {
                new LanguageStorage();
                LogUtils.logDebug("PeerlessLoginHandler",
                        "New language file from server, language: " + languageResult.getLanguage() + " version: " + languageResult.getVersion());
                LanguageStorage.saveLanguage(languageResult.getLanguage(), languageResult.getVersion());
            }
            result = LoginResult.SUCCESS;
        }
        LogUtils.logDebug("PeerlessLoginHandler", "ClientLanguageResourceResultWrapper: " + result);
        if (loginHandler.listener != null) {
            loginHandler.listener.onLanguageResult(result);
        }
    }
}
