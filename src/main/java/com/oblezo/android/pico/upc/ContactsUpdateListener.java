package com.oblezo.android.pico.upc;

import java.util.List;

/**
 * Listens for XMPP roster changes and hands them to the UI thread of the
 * {@link ContactDetailsActivity}.
 * 
 */
final class ContactsUpdateListener implements
        com.oblezo.android.engine.xmpp.roster.ContactListener {
    final ContactDetailsActivity activity;

    /**
     * Only constructor for this class. Initialises the corresponding field.
     * 
     * @param caller
     *            The calling activity
     */
    ContactsUpdateListener(ContactDetailsActivity caller) {
        super();

        this.activity = caller;

        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onRosterChanged(List contacts) {
        // handler is not checked here, so it must be non-null whenever roster changes arrive. The
        // changed list is handed on as it was passed.
        this.activity.handler.post(new ContactsUpdateRunnable(this,
                contacts));

        return;
    }
}
