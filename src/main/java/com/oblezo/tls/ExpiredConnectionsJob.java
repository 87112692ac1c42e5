package com.oblezo.tls;

import com.oblezo.sip.stack.util.RecurringJob;

final class ExpiredConnectionsJob extends RecurringJob {

    /**
     *  the connection table for which clean up
     */
    private TlsConnectionTable table;

    /**
     * constructor
     * @param ct connection table for which make clean up
     */
    ExpiredConnectionsJob(TlsConnectionTable ct) {
        super(false, false);
        table = ct;
    }

    @Override
    public final long runJob() {
        // remove and close expired
        table.expireConnections();
        // store actual number of connections
        table.recordPingSample(table.size());
        // The cleanup interval is read again on every run, so a changed value applies from the
        // next cycle.
        return TlsTransport.getCleanupInterval();
    }
}
