/*
 * Keeps TCP connections in a concurrent map keyed by TransportInfo. The constructor schedules a
 * job that, every periodMillis, removes and closes each connection whose expire time has passed.
 * The other methods change the map from other threads while this job runs.
 */
package com.oblezo.tls;

import com.oblezo.sip.stack.util.RecurringJob;
import com.oblezo.sip.stack.util.Scheduler;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/** TCP connections keyed by TransportInfo; a job closes the idle ones every period. */
public final class ConnectionTable {
    private final ConcurrentHashMap<TransportInfo, TcpConnection> connections =
            new ConcurrentHashMap<TransportInfo, TcpConnection>();

    ConnectionTable(final long periodMillis) {
        Scheduler.schedule(new RecurringJob(false, false) {
            @Override
            public long runJob() {
                long now = System.currentTimeMillis();
                // The map's iterator allows changes from other threads during the walk and
                // supports remove().
                for (Iterator<TcpConnection> it = connections.values().iterator(); it.hasNext(); ) {
                    TcpConnection c = it.next();
                    if (now > c.getExpireTime()) {
                        it.remove();
                        c.close();
                    }
                }
                // Returning the period makes the job run again after that delay.
                return periodMillis;
            }
        }, periodMillis);
    }

    /** The connection to the transport's current address, a new one when absent and create is set. */
    final TcpConnection getOrCreate(TransportInfo transport, boolean create) {
        TcpConnection conn = connections.get(transport);
        if (conn == null && create) {
            // A clone is stored as the key, so the map does not hold the caller's object.
            TransportInfo key = (TransportInfo) transport.clone();
            conn = new TcpConnection(key);
            // If another thread put a connection first, that one is returned and this unconnected
            // one is dropped.
            TcpConnection dup = connections.putIfAbsent(key, conn);
            if (dup != null) {
                conn = dup;
            }
        }
        return conn;
    }

    final void addConnection(TransportInfo info, TcpConnection conn) {
        TcpConnection old = connections.put(info, conn);
        if (old != null && old != conn) {
            old.close();
        }
    }

    final void remove(TcpConnection conn) {
        // The entry is removed only while the key still maps to this connection, so a successor
        // put by addConnection stays.
        connections.remove(conn.getTransportInfo(), conn);
    }

    public final void clear() {
        for (TcpConnection c : connections.values()) {
            c.close();
        }
        connections.clear();
    }
}
