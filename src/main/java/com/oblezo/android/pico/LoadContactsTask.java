/*
 * Runs on the UI thread before and after the work, and on a worker thread for the address book
 * read.
 */
package com.oblezo.android.pico;

import android.os.AsyncTask;

import com.oblezo.android.pico.adapter.SessionManager;

import java.util.List;

/**
 * Reads the address book's numbers off the UI thread behind the progress dialog, then lists them
 * under the screen's filter.
 */
final class LoadContactsTask extends AsyncTask<Void, Void, List> {
    final ViralDistributionActivity activity;

    private LoadContactsTask(ViralDistributionActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored. It only selects this constructor, which delegates to the
     * private one.
     */
    LoadContactsTask(ViralDistributionActivity activity, byte unused) {
        this(activity);
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress();
    }

    @Override
    protected List doInBackground(Void... params) {
        // Runs on a worker thread, so it must not touch the screen's views.
        return ViralDistributionActivity.collectPhoneEntries();
    }

    @Override
    protected void onPostExecute(List entries) {
        activity.addressBook = entries;
        // The adapter has to be set before applyFilter is called, because applyFilter does nothing
        // while sessionHandler is null. Any text typed during the load is applied here.
        activity.sessionHandler = new SessionManager(activity, entries);
        activity.contactList.setAdapter(activity.sessionHandler);
        FilterTextWatcher.applyFilter(activity);
        // The progress dialog is hidden only after the list is filled, so it covers the whole
        // load.
        activity.hideProgress();
    }
}
