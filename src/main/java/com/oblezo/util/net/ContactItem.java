package com.oblezo.util.net;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/** Text and byte forms of the IP addresses in Via and Contact hosts. */
public final class ContactItem {
    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

    private ContactItem() {
    }

    /** The address as text; an IPv6 one without its scope. */
    public static String toHostString(InetAddress address) {
        String s = address.getHostAddress();
        int scope = s.indexOf('%');
        return address instanceof Inet6Address && scope >= 0 ? s.substring(0, scope) : s;
    }

    /** The 16 bytes of an IPv6 literal, or null when it isn't one. */
    public static byte[] ipv6ToBytes(String literal) {
        byte[] b = toAddressBytes(literal.startsWith("[") ? literal : "[" + literal + "]");
        return b != null && b.length == 16 ? b : null;
    }

    /** The bytes of an IPv4 or [IPv6] literal host, or null for a host name. */
    public static byte[] toAddressBytes(String host) {
        String h = host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
        if (!IPV4.matcher(h).matches() && !h.contains(":")) {
            return null;
        }
        try {
            return InetAddress.getByName(h).getAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
