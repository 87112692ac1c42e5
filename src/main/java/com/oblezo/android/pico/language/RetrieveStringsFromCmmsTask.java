/*
 * Downloads the language strings from CMMS in the background and applies the outcome on
 * completion. onPreExecute keeps the current file, then sets the file for the device language,
 * whose code and version the fetch sends. A failed or skipped fetch restores the kept file and may
 * raise one error popup, gated by the manager's errorPopupPending. A successful fetch with status
 * NONE saves the new language, re-arms the popup and notifies every listener.
 */
package com.oblezo.android.pico.language;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ixlator.android.cmms.model.LanguageResourceResult;
import com.ixlator.android.cmms.model.ResponseStatus;
import com.ixlator.android.cmms.CmmsApi;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.DialogId;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.PopUpActivity;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.login.LoginStatus;
import com.oblezo.android.pico.language.LanguageFile;
import com.oblezo.android.pico.language.LanguageFileStore;
import com.oblezo.android.pico.language.LanguageStorage;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

final class RetrieveStringsFromCmmsTask extends AsyncTask<Void, Void, Void> {
	final LanguageManager owner;
	/**
	 * Stays null when offline or when the call throws; both count as failure.
	 */
	private LanguageResourceResult result;
	/**
	 * The file that was current before onPreExecute swapped it, restored on failure.
	 */
	private LanguageFile previousFile;

	RetrieveStringsFromCmmsTask(LanguageManager manager) {
		this.owner = manager;
	}

	private Void fetchStrings() {
		// only fetch language object when the device is not offline
		if (ConnectionPolicy.getNetworkType() != LoginStatus.NO_NETWORK) {
			try {
                String domain = Prefs.getString(PrefKey.UPC_DOMAIN);
                if (domain == null) {
                    // With no UPC_DOMAIN stored, the resource default domain is used.
                    domain = AppContext.getContext().getString(StringIds.DEFAULT_UPC_DOMAIN);
                }
                // The code and version come from the file set in onPreExecute, which runs before
                // this.
                this.result = CmmsApi.getClientLanguageResource(domain, // domain
                        LanguageFileStore.getInstance().getLanguageCode(),
                        "Android",
                        String.valueOf(LanguageFileStore.getInstance().getVersion()),
                        LanguageStorage.storagePath,
                        false);
            } catch (Exception e) {
                // Any exception counts as a failed fetch.
                result = null;
            }
		}
		return null;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		return fetchStrings();
	}

	@Override
	protected final void onPostExecute(Void paramResult) {
		super.onPostExecute(paramResult);
		// Failure covers a null result and a result that does not report success.
		if ((this.result == null) || (this.result.isSuccess() == false)) {
            // failed to get strings from cmms
			LanguageFileStore.getInstance().setFile(this.previousFile);
			LogUtils.logDebug("LanguageManager", "showErrorMesssage " + this.owner.errorPopupPending);
			// Only the first failure after a success shows the popup; the flag stays false until a
			// later success.
			if (this.owner.errorPopupPending) {

                // With the popup disabled, the flag is still cleared below.
                if (FeatureFlags.isResourceTrue(StringIds.LANGUAGE_ERROR_POPUP)) {

                    Context context = this.owner.context;
                    Intent intent = new Intent(context, PopUpActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("popup_option", DialogId.DIALOG_LANGUAGE_CHANGE);
                    context.startActivity(intent);
                }

                this.owner.errorPopupPending = false;
            }
		} else if (this.result.getStatus() == ResponseStatus.NONE) {
            // new language strings from server
			new LanguageStorage();
			LogUtils
					.logDebug("LanguageManager",
							"New language file from server, language: "
									+ this.result.getLanguage()
									+ " version: "
									+ this.result.getVersion());
			// Only language and version are passed here, unlike RetrieveStringsTask, which also
			// passes the file contents.
			LanguageStorage.saveLanguage(this.result.getLanguage(), this.result.getVersion());


            // Re-arms the popup for the next failure.
            this.owner.errorPopupPending = true;

            // onPostExecute runs on the main thread, so listeners are called there.
            for (LanguageChangeListener listener : LanguageManager.listeners) {
                listener.onLanguageChanged();
            }
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Kept before the swap below so a failed fetch can restore it.
		this.previousFile = LanguageFileStore.getInstance().getCurrentFile();

		LanguageFileStore store = LanguageFileStore.getInstance();
		LanguageFileStore.getInstance();
        // Sets the file for the device language so the background fetch asks for that code and
        // version.
        LanguageFile languageFile = LanguageFileStore.loadFile(LanguageFileStore.getLanguageFileName());
        store.setFile(languageFile);
	}
}
