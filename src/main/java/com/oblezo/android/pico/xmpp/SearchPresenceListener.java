package com.oblezo.android.pico.xmpp;

import com.oblezo.android.pico.social.SocialListener;

/**
 * Loads the contact search's list again when the social contacts are in.
 */
final class SearchPresenceListener implements SocialListener {
    final XmppSearchContactsListActivity activity;

    SearchPresenceListener(XmppSearchContactsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFinished() {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                new LoadContactsTask(activity).execute();
            }
        });
    }
}
