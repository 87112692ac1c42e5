package com.oblezo.android.pico.upc;

/**
 * This local runnable reloads the views of the listener's activity.
 * <p>
 * Runnables are supposed to be fired in the <tt>UI</tt> thread.
 * 
 */
final class RefreshRunnable implements Runnable {
    final ActivityRefreshListener listener;

    /**
     * Only constructor for this class. Initialises the corresponding field.
     * 
     * @param caller
     *            The listener that posted this runnable
     */
    RefreshRunnable(ActivityRefreshListener caller) {
        super();

        this.listener = caller;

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
        // Runs on the handler's thread and reloads all of the activity's views.
        this.listener.activity.refreshStatusIcon();

        return;
    }
}
