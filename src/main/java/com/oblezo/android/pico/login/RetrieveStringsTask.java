/*
 * Fetches a language resource off the UI thread, sending the domain, the current language code,
 * the platform name "Android" and the stored file's version. Back on the UI thread, it saves the
 * returned file only when the result is non-null, reports success and carries no failure reason.
 * It then always hands over to checkRememberedLogin.
 */
package com.oblezo.android.pico.login;

import android.os.AsyncTask;

import com.oblezo.android.pico.language.LanguageFileStore;
import com.oblezo.android.pico.language.LanguageStorage;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.ws.hostlynx.services.integration.client.v2.ClientLanguageResourceResultWrapper;
import com.oblezo.ws.hostlynx.services.integration.client.v2.LanguageResourceFailureReason;
import com.oblezo.ws.settings.LanguageResourceClient;

/**
 * Fetches a newer language file for the customer's domain, when there is one, then shows the
 * login form; without one the kept file stays.
 */
final class RetrieveStringsTask extends AsyncTask<Void, Void, ClientLanguageResourceResultWrapper> {

    private final UPCLoginActivity activity;

    RetrieveStringsTask(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ClientLanguageResourceResultWrapper doInBackground(Void... params) {
        return LanguageResourceClient.fetchLanguageResource(Prefs.getString(PrefKey.UPC_DOMAIN),
                LanguageFileStore.getLanguageCode(), "Android",
                String.valueOf(LanguageFileStore.getInstance().getVersion()), LanguageStorage.storagePath);
    }

    @Override
    protected void onPostExecute(ClientLanguageResourceResultWrapper result) {
        if (result != null && result.isOperationResult()
                && result.getFailureReason() == LanguageResourceFailureReason.NONE) {
            LanguageStorage.saveLanguage(result.getLanguageCode(), result.getLanguageVerion(), result.getLanguageFile());
        }
        // Runs whatever the result, so a failed or null fetch never stops the login.
        activity.checkRememberedLogin();
    }
}
