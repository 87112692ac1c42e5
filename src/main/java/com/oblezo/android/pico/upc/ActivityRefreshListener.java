package com.oblezo.android.pico.upc;

/**
 * Local address book listener that reloads the views of a
 * {@link CallInfoUpcActivity}.
 * <p>
 * Invocations do not necessarily originate in the <tt>UI</tt> thread, so the
 * refresh is posted to the activity's handler.
 * 
 */
final class ActivityRefreshListener implements
        com.oblezo.android.pico.contacts.ContactChangeListener {
    /**
     * The activity to refresh.
     */
    final CallInfoUpcActivity activity;

    /**
     * Only constructor for this class. Initialises the corresponding field.
     * 
     * @param caller
     *            The invoking Activity
     */
    ActivityRefreshListener(CallInfoUpcActivity caller) {
        super();

        this.activity = caller;

        return;
    }

    /*
     * (non-Javadoc)
     * @see com.oblezo.android.pico.contacts.ContactChangeListener#onContactChanged()
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public final void onContactChanged() {
        // With no handler the change is dropped. Otherwise the refresh is posted because this
        // callback may arrive off the UI thread.
        if (activity.handler != null) {
            this.activity.handler.post(new RefreshRunnable(this));
        }

        return;
    }
}
