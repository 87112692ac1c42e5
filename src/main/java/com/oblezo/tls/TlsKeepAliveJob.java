/*
 * Sends pings for one outgoing TlsConnection. A run that has not yet pinged sends a ping and, if a
 * pong timeout is set, waits that long. A run that finds the ping still unanswered treats it as no
 * pong, closes the connection and returns 0.
 */
package com.oblezo.tls;

import com.oblezo.sip.stack.util.RecurringJob;

public final class TlsKeepAliveJob extends RecurringJob
{
    private boolean pingSent;
    private TlsConnection connection;

    public TlsKeepAliveJob(TlsConnection connection) {
        super(false, true);
        this.connection = connection;
    }

    @Override
    public final long runJob() {
        long time = 0;
        if (!pingSent) {
            connection.sendPing();
            // With a timeout of 0, no pong is awaited, and pings simply repeat every ping
            // interval.
            time = TlsTransport.getPingTimeout();
            if (time > 0) {
                pingSent = true;
            } else {
                time = TlsTransport.getPingInterval();
            }
        } else {
            connection.onPongTimeout();
        }
        return time;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TlsKeepAliveCRLFJob ");
        if (pingSent) {
            sb.append(" wait pong ");
        } else {
            sb.append(" before send ping ");
        }
        if (isCanceled()) {
            sb.append(" canceled");
        } else {
            sb.append(" time: " + getNextRunTime());
        }
        return sb.toString();
    }
}
