/*
 * Fetches the language file from the settings web service in the background and applies the
 * outcome on completion. onPreExecute keeps the current file, then sets the file for the device
 * language, whose code and version the request sends. A null result or a failed operation restores
 * the kept file and may show one error popup, gated by the manager's errorPopupPending. A result
 * with failure reason NONE stores the new file, re-arms the popup and notifies every listener.
 */
package com.oblezo.android.pico.language;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.DialogId;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.PopUpActivity;
import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.login.LoginStatus;
import com.oblezo.android.pico.language.LanguageFile;
import com.oblezo.android.pico.language.LanguageFileStore;
import com.oblezo.android.pico.language.LanguageStorage;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;
import com.oblezo.ws.settings.LanguageResourceClient;
import com.oblezo.ws.hostlynx.services.integration.client.v2.ClientLanguageResourceResultWrapper;
import com.oblezo.ws.hostlynx.services.integration.client.v2.LanguageResourceFailureReason;

final class RetrieveStringsTask extends AsyncTask<Void, Void, Void> {
	final LanguageManager owner;
	/**
	 * Stays null when offline or when the call throws; both count as failure.
	 */
	private ClientLanguageResourceResultWrapper result;
	/**
	 * The file that was current before onPreExecute swapped it, restored on failure.
	 */
	private LanguageFile previousFile;

	RetrieveStringsTask(LanguageManager manager) {
		this.owner = manager;
	}

	private Void fetchStrings() {
		// only fetch language file when the device is not offline
		if (ConnectionPolicy.getNetworkType() != LoginStatus.NO_NETWORK) {
			try {
                // get text file for deployed domain/language/device/version
                this.result = LanguageResourceClient.fetchLanguageResource(
                        Prefs.getString(PrefKey.UPC_DOMAIN), // String upcDomain
                        LanguageFileStore.getInstance().getLanguageCode(), // String languageCode
                        "Android", // String deviceType
                        String.valueOf(LanguageFileStore.getInstance().getVersion()), // String version
                        LanguageStorage.storagePath); // String id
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
		// Failure covers a null result and a result whose operation did not succeed.
		if ((this.result == null) || (!this.result.isOperationResult())) {

			LanguageFileStore.getInstance().setFile(this.previousFile);
			LogUtils.logDebug("LanguageManager", "showErrorMesssage " + this.owner.errorPopupPending);
			// Only the first failure after a success shows the popup; the flag stays false until a
			// later success.
			if (this.owner.errorPopupPending) {

                if (FeatureFlags.isResourceTrue(StringIds.LANGUAGE_ERROR_POPUP)) {


                    Context context = this.owner.context;
                    Intent intent = new Intent(context, PopUpActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("popup_option", DialogId.DIALOG_LANGUAGE_CHANGE);
                    context.startActivity(intent);
                }

                // Cleared even when the popup flag is off, so later failures stay silent.
                this.owner.errorPopupPending = false;
            }
		} else if (this.result.getFailureReason() == LanguageResourceFailureReason.NONE) {
			new LanguageStorage();
			LogUtils
					.logDebug("LanguageManager",
							"New language file from server, language: "
									+ this.result.getLanguageCode()
									+ " version: "
									+ this.result.getLanguageVerion());
			// Unlike the CMMS task, the downloaded file contents are saved along with code and
			// version.
			LanguageStorage.saveLanguage(this.result.getLanguageCode(), this.result.getLanguageVerion(), this.result.getLanguageFile());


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
		// Sets the file for the device language so the request asks for that code and version.
		LanguageFile languageFile = LanguageFileStore.loadFile(LanguageFileStore.getLanguageFileName());
		store.setFile(languageFile);
	}
}
