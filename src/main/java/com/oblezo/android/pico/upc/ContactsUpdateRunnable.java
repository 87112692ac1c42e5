package com.oblezo.android.pico.upc;

import java.util.List;

/**
 * Checks the changed roster entries against the activity's contact.
 * <p>
 * Runnables are supposed to be fired in the <tt>UI</tt> thread.
 * 
 */
final class ContactsUpdateRunnable implements Runnable {
    final ContactsUpdateListener listener;
    final List contacts;

    /**
     * Only constructor for this class. Initialises the corresponding fields.
     * 
     * @param caller
     *            The roster listener that posted this runnable
     * @param modifieds
     *            The changed roster entries
     */
    ContactsUpdateRunnable(ContactsUpdateListener caller, List modifieds) {
        super();

        // The list is kept by reference until the runnable runs on the handler's thread.
        this.listener = caller;
        this.contacts = modifieds;

        return;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        if (this.listener.activity.hasContact() == true) {
            this.contacts.contains(this.listener.activity.contactJid);
        }

        return;
    }
}
