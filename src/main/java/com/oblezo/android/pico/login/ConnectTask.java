package com.oblezo.android.pico.login;

import android.os.AsyncTask;

import com.oblezo.ws.settings.LanguageResourceClient;

/**
 * The UPC login's first step on line: readies the web-service client, then fetches the strings.
 */
final class ConnectTask extends AsyncTask<Void, Void, Void> {

    private final UPCLoginActivity activity;

    ConnectTask(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        LanguageResourceClient.initClient();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        UPCLoginActivity.startStep(activity, LoginStep.RETRIEVE_STRINGS);
    }
}
