package com.oblezo.tls;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** The open listen points of one transport, by address and port. */
final class ListenPointRegistry {
    private final List<ListenEndpoint> points = new ArrayList<ListenEndpoint>();

    synchronized ListenEndpoint find(InetAddress address, int port) {
        for (ListenEndpoint lp : points) {
            if (lp.port == port && lp.address.equals(address)) {
                return lp;
            }
        }
        return null;
    }

    /** @return false if a point with the same address and port is there already */
    synchronized boolean add(ListenEndpoint lp) {
        if (find(lp.address, lp.port) != null) {
            return false;
        }
        return points.add(lp);
    }

    synchronized ListenEndpoint remove(InetAddress address, int port) {
        ListenEndpoint lp = find(address, port);
        points.remove(lp);
        return lp;
    }

    synchronized ListenEndpoint[] getAll() {
        return points.toArray(new ListenEndpoint[points.size()]);
    }
}
