package com.oblezo.sip.stack.message;

import com.oblezo.sip.message.AuthorizationHeader;
import com.oblezo.sip.message.PathHeader;
import com.oblezo.sip.message.ProxyAuthenticateHeader;
import com.oblezo.sip.message.ProxyAuthorizationHeader;
import com.oblezo.sip.message.WwwAuthenticateHeader;
import com.oblezo.sip.stack.TransportException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * One header of a SIP message. A received header keeps its name and value as written, so the
 * message is written back in the same form until the header is changed; the typed subclasses
 * parse the value and write it again from their fields once changed.
 */
public class SipHeader implements Cloneable {
    /** compact form (RFC 3261 7.3.3 and later RFCs) to full name */
    private static final Map<String, String> COMPACT = new HashMap<String, String>();
    private static final Map<String, Supplier<SipHeader>> TYPES = new HashMap<String, Supplier<SipHeader>>();
    /** headers whose comma-separated values are separate headers */
    private static final Set<String> LISTS = new HashSet<String>(Arrays.asList("via", "contact", "route",
            "record-route", "path", "allow", "supported", "require"));

    static {
        String[] pairs = {"i", "Call-ID", "m", "Contact", "e", "Content-Encoding", "l", "Content-Length",
                "c", "Content-Type", "f", "From", "s", "Subject", "k", "Supported", "t", "To", "v", "Via",
                "o", "Event", "u", "Allow-Events", "r", "Refer-To", "b", "Referred-By", "x", "Session-Expires",
                "a", "Accept-Contact", "j", "Reject-Contact", "d", "Request-Disposition"};
        for (int i = 0; i < pairs.length; i += 2) {
            COMPACT.put(pairs[i], pairs[i + 1]);
        }
        TYPES.put("via", ViaHeader::new);
        TYPES.put("cseq", CSeqHeader::new);
        TYPES.put("from", FromHeader::new);
        TYPES.put("to", ToHeader::new);
        TYPES.put("contact", ContactHeader::new);
        TYPES.put("route", RouteHeader::new);
        TYPES.put("record-route", RecordRouteHeader::new);
        TYPES.put("path", PathHeader::new);
        TYPES.put("expires", ExpiresHeader::new);
        TYPES.put("min-expires", ExpiresHeader::new);
        TYPES.put("rack", RAckHeader::new);
        TYPES.put("min-se", MinSeHeader::new);
        TYPES.put("max-forwards", MaxForwardsHeader::new);
        TYPES.put("retry-after", RetryAfterHeader::new);
        TYPES.put("session-expires", SessionExpiresHeader::new);
        TYPES.put("allow", AllowHeader::new);
        TYPES.put("supported", SupportedHeader::new);
        TYPES.put("require", RequireHeader::new);
        TYPES.put("event", EventHeader::new);
        TYPES.put("subscription-state", SubscriptionStateHeader::new);
        TYPES.put("warning", WarningHeader::new);
        TYPES.put("www-authenticate", WwwAuthenticateHeader::new);
        TYPES.put("proxy-authenticate", ProxyAuthenticateHeader::new);
        TYPES.put("authorization", AuthorizationHeader::new);
        TYPES.put("proxy-authorization", ProxyAuthorizationHeader::new);
    }

    /** name as written */
    String name;
    /** value as received; null once the header was changed */
    String raw;
    /** text before this value when it followed another value on the same line, else null */
    String separator;
    /** header parameters of the typed headers that have them, names in lower case */
    LinkedHashMap<String, String> parameters;

    public SipHeader(String name, String value) {
        this.name = name;
        this.raw = value;
    }

    protected SipHeader(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public String getValue() {
        return raw != null ? raw : formatValue();
    }

    /** The value written from the typed fields, for a changed header. */
    protected String formatValue() {
        return "";
    }

    /** Reads the typed fields from a received value. */
    protected void parseValue(String value) throws TransportException {
    }

    /** The header was changed: its value is written again from its fields. */
    protected final void changed() {
        raw = null;
    }

    public final boolean hasParameter(String n) {
        return parameters != null && parameters.containsKey(n.toLowerCase());
    }

    /** null for a parameter without value, or an absent one */
    public final String getParameter(String n) {
        return parameters == null ? null : parameters.get(n.toLowerCase());
    }

    /** A null value gives a parameter without value, such as rport or lr. */
    public final void setParameter(String n, String value) {
        if (parameters == null) {
            parameters = new LinkedHashMap<String, String>();
        }
        parameters.put(n.toLowerCase(), value);
        changed();
    }

    public final void removeParameter(String n) {
        if (parameters != null && parameters.containsKey(n.toLowerCase())) {
            parameters.remove(n.toLowerCase());
            changed();
        }
    }

    /** A copy: changing it leaves the header as it is. */
    public final Map<String, String> getParameters() {
        return parameters == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(parameters);
    }

    /** Reads ";a=b;c" from s at from into the header parameters. */
    protected final void parseParameters(String s, int from) {
        parameters = parseParameterList(s, from);
    }

    protected final String formatParameters() {
        return formatParameterList(parameters);
    }

    static LinkedHashMap<String, String> parseParameterList(String s, int from) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        int i = indexOfUnquoted(s, ';', from);
        while (i >= 0 && i < s.length()) {
            int next = indexOfUnquoted(s, ';', i + 1);
            String p = s.substring(i + 1, next < 0 ? s.length() : next).trim();
            int eq = p.indexOf('=');
            if (p.length() > 0) {
                map.put((eq < 0 ? p : p.substring(0, eq)).trim().toLowerCase(), eq < 0 ? null : p.substring(eq + 1).trim());
            }
            i = next;
        }
        return map;
    }

    static String formatParameterList(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                sb.append(';').append(e.getKey());
                if (e.getValue() != null) {
                    sb.append('=').append(e.getValue());
                }
            }
        }
        return sb.toString();
    }

    /** Index of c in s from the given index, outside double quotes and angle brackets; -1 if none. */
    static int indexOfUnquoted(String s, char c, int from) {
        boolean quoted = false;
        int angle = 0;
        for (int i = from; i < s.length(); i++) {
            char x = s.charAt(i);
            if (!quoted && angle == 0 && x == c) {
                return i;
            } else if (x == '"' && (i == 0 || s.charAt(i - 1) != '\\')) {
                quoted = !quoted;
            } else if (!quoted && x == '<') {
                angle++;
            } else if (!quoted && x == '>') {
                angle--;
            }
        }
        return -1;
    }

    /** Full name in lower case, compact forms expanded. */
    static String canonical(String name) {
        String full = COMPACT.get(name.toLowerCase());
        return (full != null ? full : name).toLowerCase();
    }

    /** The compact name of a full one, or null. */
    static String compactOf(String name) {
        for (Map.Entry<String, String> e : COMPACT.entrySet()) {
            if (e.getValue().equalsIgnoreCase(name)) {
                return e.getKey();
            }
        }
        return null;
    }

    static boolean isTyped(String name) {
        return TYPES.containsKey(canonical(name));
    }

    static boolean isList(String name) {
        return LISTS.contains(canonical(name));
    }

    /** True when this header has the given name, in full or compact form. */
    public final boolean is(String otherName) {
        return canonical(name).equals(canonical(otherName));
    }

    /** The typed header for a received value, or a plain one for a name without type. */
    static SipHeader create(String name, String value) throws TransportException {
        Supplier<SipHeader> type = TYPES.get(canonical(name));
        if (type == null) {
            return new SipHeader(name, value);
        }
        SipHeader h = type.get();
        h.name = name;
        try {
            h.parseValue(value.trim());
        } catch (RuntimeException e) {
            throw new TransportException("bad header " + name + ": " + value, e);
        }
        h.raw = value;
        return h;
    }

    @Override
    public Object clone() {
        try {
            SipHeader h = (SipHeader) super.clone();
            if (parameters != null) {
                h.parameters = new LinkedHashMap<String, String>(parameters);
            }
            return h;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    @Override
    public String toString() {
        return name + ": " + getValue();
    }
}
