/*
 * Handles the continue button. The service's domain list is loaded on a background thread. Back on
 * the main thread, the list is stored in the activity, the country list is filled and the second
 * page shown. A null list shows the connection-problem notice and leaves the page unchanged.
 */
package com.oblezo.android.pico.login;

import android.os.AsyncTask;
import android.view.View;

import com.oblezo.android.pico.ui.ConnectionHelper;
import com.oblezo.ws.settings.LanguageResourceClient;

import java.util.List;

/**
 * The welcome panel's continue button: fetches the countries the service runs in and shows them
 * on the second panel.
 */
final class ContinueClickListener implements View.OnClickListener {
    private final UPCCountrySelection activity;

    ContinueClickListener(UPCCountrySelection activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Runs on the click's thread before the task starts.
        activity.ensureReady();
        new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... params) {
                return LanguageResourceClient.getDomains();
            }

            @Override
            protected void onPostExecute(List domains) {
                // Only null counts as a failure; an empty list still moves on to the second page.
                if (domains == null) {
                    ConnectionHelper.showConnectionProblem(activity);
                    return;
                }
                activity.domains = domains;
                activity.fillCountryList();
                activity.swipePage(ViewState.SECOND_PAGE);
            }
        }.execute();
    }
}
