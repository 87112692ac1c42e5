/*
 * When a social contact operation finishes, posts a reload of the shown source to handler2;
 * nothing happens if that handler is null.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.social.SocialListener;

final class ContactsChangeListener implements SocialListener {
    final ContactListActivity activity;

    ContactsChangeListener(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFinished() {
        if (this.activity.handler2 != null) {
            this.activity.handler2.post(new ContactsRefreshRunnable(this));
        }
    }
}
