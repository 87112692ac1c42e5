/*
 * Takes a snapshot of the active network from ConnectivityManager: its kind, a local IPv4 address
 * and up to two DNS servers. fromContext fills the fields once and the getters only read them, so
 * a status does not follow later network changes.
 */
package com.oblezo.android.infra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * The device's active network at one moment: its kind, the local address the SIP stack binds to
 * and the DNS servers it resolves with.
 */
public final class NetworkStatus {

    private final NetworkType type;
    private InetAddress localAddress;
    private InetAddress dnsServer;
    private InetAddress secondaryDnsServer;

    private NetworkStatus(NetworkType type) {
        this.type = type;
    }

    public static NetworkStatus fromContext(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No manager, no active network, or a network that is not connected gives a status of kind
        // NONE with every address null.
        if (info == null || !info.isConnected()) {
            return new NetworkStatus(NetworkType.NONE);
        }
        // Only Wi-Fi and mobile get their own kind. Any other connected network, such as Ethernet,
        // is reported as NONE, although its addresses are still read below.
        NetworkStatus status = new NetworkStatus(info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkType.MOBILE : NetworkType.NONE);
        Network network = manager.getActiveNetwork();
        LinkProperties link = network == null ? null : manager.getLinkProperties(network);
        if (link != null) {
            // The first IPv4 link address is used; IPv6 addresses are skipped.
            for (LinkAddress address : link.getLinkAddresses()) {
                if (address.getAddress() instanceof Inet4Address) {
                    status.localAddress = address.getAddress();
                    break;
                }
            }
            List<InetAddress> dns = link.getDnsServers();
            // Takes the first two DNS servers in the link's order; if there are fewer, the missing
            // ones stay null.
            status.dnsServer = dns.size() > 0 ? dns.get(0) : null;
            status.secondaryDnsServer = dns.size() > 1 ? dns.get(1) : null;
        }
        // Falls back to the interfaces when the link had no IPv4 address or no link properties
        // were available.
        if (status.localAddress == null) {
            status.localAddress = firstInterfaceAddress();
        }
        return status;
    }

    // The first IPv4 address of an interface that is up and not the loopback.
    private static InetAddress firstInterfaceAddress() {
        // Any exception, such as a failed interface listing, ends the search and the method
        // returns null.
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            // no interface to read
        }
        return null;
    }

    public NetworkType getType() {
        return type;
    }

    public InetAddress getLocalAddress() {
        return localAddress;
    }

    public InetAddress getDnsServer() {
        return dnsServer;
    }

    public InetAddress getSecondaryDnsServer() {
        return secondaryDnsServer;
    }
}
