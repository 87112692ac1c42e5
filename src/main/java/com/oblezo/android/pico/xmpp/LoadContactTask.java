/*
 * Loads the conversation contact's profile off the UI thread, then refreshes the status on the UI
 * thread in onPostExecute, so the refresh runs after the load has finished.
 */
package com.oblezo.android.pico.xmpp;

import android.os.AsyncTask;

import com.oblezo.android.engine.xmpp.XmppService;

/**
 * Reads the contact's profile (its vCard), then shows its status.
 */
final class LoadContactTask extends AsyncTask<Void, Void, Void> {
    final XMPPConversationActivity activity;

    LoadContactTask(XMPPConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        XmppService.getInstance().loadProfile(activity.contact);
        // The task carries no result; onPostExecute only refreshes.
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        XMPPConversationActivity.refreshStatus(activity);
    }
}
