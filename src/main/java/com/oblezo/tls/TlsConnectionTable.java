/*
 * Keeps TLS connections keyed by TransportInfo in a concurrent map and schedules an
 * ExpiredConnectionsJob that closes idle connections and records the count in a sample buffer.
 * Outgoing connections come from getOrCreateConnection and incoming ones from addConnection, and
 * both mark the connection in use. removeConnection, expireConnections and closeAll clear that
 * mark and drop connections from the map.
 */
package com.oblezo.tls;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.util.Scheduler;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class TlsConnectionTable {
    /**
     * collection of connections
     */
    private ConcurrentHashMap connections = new ConcurrentHashMap(100);

    /**
     * ring buffer for 20 samples
     */
    private PingSampleBuffer pingSamples = new PingSampleBuffer();

    /**
     * the job removing expired connections from table
     */
    private ExpiredConnectionsJob expiryJob;

    /**
     * constructor
     *
     * @param cleanupTimeoutMillis millis period to remove old connections
     */
    TlsConnectionTable(long cleanupTimeoutMillis) {
        // The first cleanup runs after cleanupTimeoutMillis; after that, the job returns the next
        // delay, TlsTransport.getCleanupInterval().
        expiryJob = new ExpiredConnectionsJob(this);
        Scheduler.schedule(expiryJob, cleanupTimeoutMillis);
    }

    final TlsConnection getOrCreateConnection(TransportInfo transport, boolean createIfAbsent) {
        // find, try create if not found
        if (!transport.hasUsableListenPoint(TransportType.TLS)) {
            throw new IllegalArgumentException("TLS listenPoint did not set in transportInfo");
        }
        // Lookup relies on TransportInfo equality. When nothing is found and creation is wanted,
        // the caller's info is cloned, and the clone serves as both the map key and the new
        // connection's info.
        TlsConnection conn = (TlsConnection) connections.get(transport);

        if (conn == null) {
            if (!createIfAbsent) {
                return null;
            } else {
                transport = (TransportInfo) transport.clone();
                conn = new TlsConnection(transport);
                conn.setInUse(true);
                // putIfAbsent settles races: if two threads create at once, only one entry is
                // stored, and the other thread returns that stored connection, dropping its own
                // unopened one. A new connection is still in state created, and the caller must
                // connect it.
                TlsConnection dup = (TlsConnection) connections.putIfAbsent(transport, conn);
                if (dup == null) {
                    if (LogUtils.isLoggable(3)) {
                        LogUtils.logDebug("TlsConnection", "Created new TLSConnection: " + conn);
                    }
                } else {
                    // duplicated connection detected, do not created
                    if (LogUtils.isLoggable(5)) {
                        LogUtils.logWarn("TlsConnection", "Duplicated connection not added:" + conn +
                                " used :" + dup);
                    }
                    conn = dup;
                }
            }
        }
        return conn;
    }

    /**
     * Close and remove from collection connections with expired lifetime
     */
    final void expireConnections() {
        long now = System.currentTimeMillis();
        Iterator it = connections.values().iterator();
        while (it.hasNext()) {
            TlsConnection c = (TlsConnection) it.next();
            // Expiry is strict: with expireTime 1000, a now of 1000 keeps the connection and 1001
            // removes it. The connection is removed through the iterator before it is closed.
            if (now > c.getExpireTime()) {
                // mark not used
                c.setInUse(false);
                // remove from table
                it.remove();
                // close socket
                c.close();
                if (LogUtils.isLoggable(3)) {
                    LogUtils.logDebug("TlsConnection", "removed as expired connection:" + c);
                }
            }
        }
    }

    public final void recordPingSample(int sample) {
        pingSamples.addSample(sample);
    }

    final void addConnection(TransportInfo info, TlsConnection conn) {
        conn.setInUse(true);
        // put replaces any entry under the same info: the newer connection wins, and the one it
        // displaced is marked unused and closed.
        TlsConnection dup = (TlsConnection) connections.put(info, conn);
        if (dup != null) {
            LogUtils.logError("TlsConnection", "put(): Collision ! Existed connection:" + dup +
                    " new connection:" + conn);
            dup.setInUse(false);
            dup.close();
        } else {
            if (LogUtils.isLoggable(3)) {
                LogUtils.logError("TlsConnection", "Added new TLSConnection: " + conn);
            }
        }
    }

    final void removeConnection(TlsConnection conn) {
        if (conn.isInUse()) {
            conn.setInUse(false);
            // find conn by address in table
            boolean c = connections.remove(conn.getTransportInfo(), conn);
            if (c && LogUtils.isLoggable(3)) {
                LogUtils.logDebug("TlsConnection", "removed connection:" + conn);
            }
        }
    }

    /**
     * count of active connections
     *
     * @return count of all active connections
     */
    public final int size() {
        return connections.size();
    }

    /**
     * Close all connections.
     */
    public final void closeAll() {
        // Each connection is marked unused before it is closed, so the removal at the end of its
        // run() does nothing; the map is then cleared in one step.
        for (Object o : connections.values()) {
            TlsConnection c = (TlsConnection) o;
            c.setInUse(false);
            c.close();
        }
        connections.clear();
    }

    /**
     * @return connections as strings, one per line
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("------------ TLS connections table ---------------\n");
        for (Object o : connections.values()) {
            TlsConnection c = (TlsConnection) o;
            sb.append(c.toString()).append('\n');
        }
        sb.append("----------- end of TLS connections table ----------\n");
        return sb.toString();
    }
}
