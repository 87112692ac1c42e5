package com.oblezo.android.pico.login;

import android.os.AsyncTask;

import com.oblezo.log.LogUtils;
import com.oblezo.ws.settings.LanguageResourceClient;

/**
 * The customer accepted the terms before: the service records it for the device, then the login
 * goes on.
 */
final class TermsAcceptedTask extends AsyncTask<Void, Void, Boolean> {

    private final UPCLoginActivity activity;

    TermsAcceptedTask(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return LanguageResourceClient.acceptTerms();
    }

    @Override
    protected void onPostExecute(Boolean recorded) {
        LogUtils.logDebug("UPCLoginActivity", "terms acceptance recorded: " + recorded);
        UPCLoginActivity.startStep(activity, LoginStep.TERMS_ACCEPTED);
    }
}
