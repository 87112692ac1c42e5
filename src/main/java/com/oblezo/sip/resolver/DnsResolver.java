package com.oblezo.sip.resolver;

import com.oblezo.dns.DnsLocation;

import org.xbill.DNS.Lookup;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the host of a SIP URI to its addresses of one IP family (RFC 3263 without NAPTR and
 * SRV): the transport is the URI's, else UDP (TLS for sips), the port the URI's, else the
 * transport's default.
 */
public class DnsResolver {

    /** Reads the name servers again (the system property dns.server, else the system's). */
    public static void init() {
        Lookup.refreshDefault();
    }

    public List<DnsLocation> resolve(boolean ipv6, String scheme, String host, int port, String transport)
            throws UnknownHostException {
        boolean sips = "sips".equalsIgnoreCase(scheme);
        String t = transport != null ? transport.toLowerCase() : sips ? "tls" : "udp";
        int p = port > 0 ? port : sips || t.equals("tls") ? 5061 : 5060;
        List<DnsLocation> result = new ArrayList<DnsLocation>();
        for (InetAddress a : InetAddress.getAllByName(host)) {
            if ((a instanceof Inet6Address) == ipv6) {
                result.add(new DnsLocation(scheme, a.getHostAddress(), p, t));
            }
        }
        return result;
    }
}
