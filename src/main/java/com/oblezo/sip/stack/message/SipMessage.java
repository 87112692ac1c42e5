package com.oblezo.sip.stack.message;

import com.oblezo.sip.message.ProxyAuthenticateHeader;
import com.oblezo.sip.message.WwwAuthenticateHeader;
import com.oblezo.sip.stack.TransportException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A SIP request or response (RFC 3261 7): start line, headers in their order and body. A received
 * message keeps its headers as written and types each one when it is first read; it is written
 * back in the same form, with Content-Length set to its body. freeze() keeps the written bytes
 * until unfreeze().
 */
public abstract class SipMessage implements Cloneable {
    List<SipHeader> headers = new ArrayList<SipHeader>();
    private byte[] body;
    /** the body was read by Content-Length */
    private boolean bodyRead;
    private byte[] frozen;
    /** received encrypted, or to be sent encrypted (see EncryptionUtils) */
    public boolean encrypted;

    protected abstract String firstLine();

    public abstract boolean isRequest();

    /**
     * Reads one message from in: start line, headers, and the body when Content-Length gives one.
     * A bare CRLF (keep-alive) gives null. complete types every header at once; otherwise
     * completeParsing() does it.
     *
     * @throws IOException at the end of the stream, "EOF (before new message)" when it ends before
     *                     the start line
     * @throws TransportException for a start line that is neither request nor response
     */
    public static SipMessage parse(InputStream in, boolean complete) throws IOException, TransportException {
        String line = readLine(in);
        if (line == null) {
            throw new IOException("EOF (before new message)");
        }
        if (line.length() == 0) {
            return null;
        }
        SipMessage m;
        String[] parts = line.split(" ", 3);
        try {
            if (line.startsWith("SIP/2.0 ")) {
                m = new CallEndReason(Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : "");
            } else if (parts.length == 3 && parts[2].equals("SIP/2.0")) {
                m = new SipRequest(parts[0], new SipUriBuilder(parts[1]));
            } else {
                throw new TransportException("bad start line: " + line);
            }
        } catch (IllegalArgumentException e) {
            throw new TransportException("bad start line: " + line, e);
        }
        String pending = null;
        while (true) {
            line = readLine(in);
            if (line == null) {
                throw new IOException("EOF in headers");
            }
            if (pending != null && line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
                pending += " " + line.trim();
                continue;
            }
            if (pending != null) {
                m.addHeaderLine(pending);
            }
            if (line.length() == 0) {
                break;
            }
            pending = line;
        }
        SipHeader length = m.getHeader("Content-Length");
        if (length != null) {
            int size;
            try {
                size = Integer.parseInt(length.getValue().trim());
            } catch (NumberFormatException e) {
                throw new TransportException("bad Content-Length: " + length.getValue(), e);
            }
            if (size < 0) {
                throw new TransportException("bad Content-Length: " + length.getValue());
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n = 0; n < size; n++) {
                int c = in.read();
                if (c < 0) {
                    throw new IOException("EOF in body");
                }
                b.write(c);
            }
            m.body = b.size() > 0 ? b.toByteArray() : null;
            m.bodyRead = true;
        }
        if (complete) {
            m.completeParsing();
        }
        return m;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream(100);
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                if (line.size() == 0) {
                    return null;
                }
                break;
            }
            line.write(c);
        }
        String s = new String(line.toByteArray(), StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** Adds "Name: value"; the values of a list header become one header each. */
    private void addHeaderLine(String line) throws TransportException {
        int colon = line.indexOf(':');
        if (colon <= 0) {
            throw new TransportException("bad header line: " + line);
        }
        String name = line.substring(0, colon).trim();
        String value = line.substring(colon + 1).trim();
        if (!SipHeader.isList(name)) {
            headers.add(new SipHeader(name, value));
            return;
        }
        String separator = null;
        for (int start = 0; start <= value.length(); ) {
            int comma = SipHeader.indexOfUnquoted(value, ',', start);
            int end = comma < 0 ? value.length() : comma;
            SipHeader h = new SipHeader(name, value.substring(start, end).trim());
            h.separator = separator;
            headers.add(h);
            if (comma < 0) {
                break;
            }
            start = comma + 1;
            while (start < value.length() && value.charAt(start) == ' ') {
                start++;
            }
            separator = value.substring(comma, start);
        }
    }

    /** For a datagram: without Content-Length, the rest of in is the body. */
    public final void readBody(InputStream in) throws IOException {
        if (!bodyRead) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int c; (c = in.read()) >= 0; ) {
                b.write(c);
            }
            body = b.size() > 0 ? b.toByteArray() : null;
            bodyRead = true;
        }
    }

    /** Throws unless the message has Call-ID, CSeq, From, To and Via. */
    public final void checkHeaders() throws TransportException {
        for (String name : new String[] {"Call-ID", "CSeq", "From", "To", "Via"}) {
            if (!hasHeader(name)) {
                throw new TransportException("missing header " + name + " in " + firstLine());
            }
        }
    }

    /** Types every header, so a bad value fails here and not later. */
    public final void completeParsing() throws TransportException {
        for (int i = 0; i < headers.size(); i++) {
            typed(i);
        }
    }

    private SipHeader typed(int i) throws TransportException {
        SipHeader h = headers.get(i);
        if (h.getClass() == SipHeader.class && h.raw != null && SipHeader.isTyped(h.name)) {
            SipHeader t = SipHeader.create(h.name, h.raw);
            t.separator = h.separator;
            headers.set(i, t);
            h = t;
        }
        return h;
    }

    private SipHeader typedOrFail(int i) {
        try {
            return typed(i);
        } catch (TransportException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    // ------------------------------------------------------------------ headers

    /** The first header of that name (full or compact), or null. */
    public final SipHeader getHeader(String name) {
        for (int i = 0; i < headers.size(); i++) {
            if (headers.get(i).is(name)) {
                return typedOrFail(i);
            }
        }
        return null;
    }

    public final List<SipHeader> getHeaders(String name) {
        List<SipHeader> list = new ArrayList<SipHeader>();
        for (int i = 0; i < headers.size(); i++) {
            if (headers.get(i).is(name)) {
                list.add(typedOrFail(i));
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private <T> T[] getTyped(String name, Class<T> type) {
        List<SipHeader> list = getHeaders(name);
        return list.toArray((T[]) Array.newInstance(type, list.size()));
    }

    public final boolean hasHeader(String name) {
        for (SipHeader h : headers) {
            if (h.is(name)) {
                return true;
            }
        }
        return false;
    }

    public final void addHeader(SipHeader header) {
        addHeader(header, false);
    }

    /** top puts the header before the others of its name, else it goes after them or at the end. */
    public final void addHeader(SipHeader header, boolean top) {
        int at = -1;
        for (int i = 0; i < headers.size(); i++) {
            if (headers.get(i).is(header.name)) {
                at = top ? i : i + 1;
                if (top) {
                    break;
                }
            }
        }
        headers.add(at < 0 ? headers.size() : at, header);
    }

    /** Replaces the headers of that name by this one, at the place of the first. */
    public final void setHeader(SipHeader header) {
        setHeaders(header.name, new SipHeader[] {header});
    }

    public final void removeHeader(String name) {
        setHeaders(name, new SipHeader[0]);
    }

    private void setHeaders(String name, SipHeader[] values) {
        int at = -1;
        for (int i = headers.size() - 1; i >= 0; i--) {
            if (headers.get(i).is(name)) {
                headers.remove(i);
                at = i;
            }
        }
        at = at < 0 ? headers.size() : at;
        for (int i = 0; i < values.length; i++) {
            headers.add(at + i, values[i]);
        }
    }

    public final ViaHeader getTopVia() {
        return (ViaHeader) getHeader("Via");
    }

    public final ViaHeader[] getViaHeaders() {
        return getTyped("Via", ViaHeader.class);
    }

    public final void setViaHeaders(ViaHeader[] vias) {
        setHeaders("Via", vias);
    }

    public final boolean hasViaHeader() {
        return hasHeader("Via");
    }

    public final boolean hasMaxForwards() {
        return hasHeader("Max-Forwards");
    }

    public final ContactHeader[] getContactHeaders() {
        return getTyped("Contact", ContactHeader.class);
    }

    public final void setContactHeaders(ContactHeader[] contacts) {
        setHeaders("Contact", contacts);
    }

    /** The CSeq, or null while the message has none (a dialog's request before its first CSeq). */
    public final CSeqHeader getCSeq() throws TransportException {
        try {
            return (CSeqHeader) getHeader("CSeq");
        } catch (IllegalArgumentException e) {
            throw new TransportException(e.getMessage(), e);
        }
    }

    public final String getCallId() {
        SipHeader h = getHeader("Call-ID");
        return h == null ? null : h.getValue();
    }

    public final void setCallId(String callId) {
        setHeader(new SipHeader("Call-ID", callId));
    }

    public final FromHeader getFromHeader() {
        return (FromHeader) getHeader("From");
    }

    public final ToHeader getToHeader() {
        return (ToHeader) getHeader("To");
    }

    public final AllowHeader[] getAllowHeaders() {
        return getTyped("Allow", AllowHeader.class);
    }

    public final SupportedHeader[] getSupportedHeaders() {
        return getTyped("Supported", SupportedHeader.class);
    }

    public final WwwAuthenticateHeader getWwwAuthenticate() {
        return (WwwAuthenticateHeader) getHeader("WWW-Authenticate");
    }

    public final ProxyAuthenticateHeader getProxyAuthenticate() {
        return (ProxyAuthenticateHeader) getHeader("Proxy-Authenticate");
    }

    /** Asks the next hop for the source port (RFC 3581): an empty rport on the top Via. */
    public final void addRportParameter() {
        ViaHeader via = getTopVia();
        if (via != null && !via.hasParameter("rport")) {
            via.setParameter("rport", null);
        }
    }

    /** The checked forms of the header getters: a bad value throws TransportException. */
    private SipHeader checked(String name) throws TransportException {
        try {
            return getHeader(name);
        } catch (IllegalArgumentException e) {
            throw new TransportException(e.getMessage(), e);
        }
    }

    public final FromHeader getFrom() throws TransportException {
        return (FromHeader) checked("From");
    }

    public final ToHeader getTo() throws TransportException {
        return (ToHeader) checked("To");
    }

    /** The top Contact, or null. */
    public final ContactHeader getContact() throws TransportException {
        return (ContactHeader) checked("Contact");
    }

    public final boolean hasContact() {
        return hasHeader("Contact");
    }

    public final ExpiresHeader getExpires() throws TransportException {
        return (ExpiresHeader) checked("Expires");
    }

    public final RequireHeader[] getRequireHeaders() {
        return getTyped("Require", RequireHeader.class);
    }

    public final RecordRouteHeader[] getRecordRoutes() {
        return getTyped("Record-Route", RecordRouteHeader.class);
    }

    public final void setRecordRoutes(RecordRouteHeader[] routes) {
        setHeaders("Record-Route", routes);
    }

    public final void setRoutes(RouteHeader[] routes) {
        setHeaders("Route", routes);
    }

    public final void removeRoutes() {
        removeHeader("Route");
    }

    public final boolean hasAllowHeaders() {
        return hasHeader("Allow");
    }

    public final void setAllowHeaders(AllowHeader[] allow) {
        setHeaders("Allow", allow);
    }

    public final SessionExpiresHeader getSessionExpires() throws TransportException {
        return (SessionExpiresHeader) checked("Session-Expires");
    }

    public final boolean hasSessionExpires() {
        return hasHeader("Session-Expires");
    }

    public final MinSeHeader getMinSe() throws TransportException {
        return (MinSeHeader) checked("Min-SE");
    }

    public final EventHeader getEvent() throws TransportException {
        return (EventHeader) checked("Event");
    }

    public final RAckHeader getRAck() throws TransportException {
        return (RAckHeader) checked("RAck");
    }

    public final boolean hasAuthorization() {
        return hasHeader("Authorization");
    }

    public final SipHeader getAuthorization() {
        return getHeader("Authorization");
    }

    public final boolean hasProxyAuthorization() {
        return hasHeader("Proxy-Authorization");
    }

    public final SipHeader getProxyAuthorization() {
        return getHeader("Proxy-Authorization");
    }

    public final SipHeader getContentTypeHeader() {
        return getHeader("Content-Type");
    }

    /** Writes the headers that have a compact form (RFC 3261 7.3.3) under it. */
    public final void useCompactForm() {
        for (SipHeader h : headers) {
            String compact = SipHeader.compactOf(h.name);
            if (compact != null) {
                h.name = compact;
            }
        }
    }

    // ------------------------------------------------------------------ body

    public final byte[] getBody() {
        return body;
    }

    public final boolean hasBody() {
        return body != null && body.length > 0;
    }

    public final void setBody(String body, String contentType) {
        setBody(body.getBytes(StandardCharsets.UTF_8), contentType);
    }

    public final void setBody(byte[] body, String contentType) {
        this.body = body;
        if (contentType != null) {
            setHeader(new SipHeader("Content-Type", contentType));
        }
    }

    // ------------------------------------------------------------------ writing

    /** The message as written: headers in their order, Content-Length set to the body. */
    public final byte[] toByteArray() {
        int length = body == null ? 0 : body.length;
        StringBuilder sb = new StringBuilder(firstLine());
        boolean lengthWritten = false;
        SipHeader previous = null;
        for (SipHeader h : headers) {
            boolean isLength = h.is("Content-Length");
            lengthWritten |= isLength;
            String value = isLength ? Integer.toString(length) : h.getValue();
            if (h.separator != null && previous != null && previous.is(h.name)) {
                sb.append(h.separator).append(value);
            } else {
                sb.append("\r\n").append(h.name).append(": ").append(value);
            }
            previous = h;
        }
        if (!lengthWritten) {
            sb.append("\r\nContent-Length: ").append(length);
        }
        sb.append("\r\n\r\n");
        byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[head.length + length];
        System.arraycopy(head, 0, all, 0, head.length);
        if (length > 0) {
            System.arraycopy(body, 0, all, head.length, length);
        }
        return all;
    }

    public final byte[] getBytes() {
        return frozen != null ? frozen : toByteArray();
    }

    public final int getByteLength() {
        return getBytes().length;
    }

    public final void writeTo(OutputStream out) throws IOException {
        out.write(getBytes());
    }

    /** Keeps the written form until unfreeze(). */
    public final void freeze() {
        if (frozen == null) {
            frozen = toByteArray();
        }
    }

    /** @return true if the message was frozen */
    public final boolean unfreeze() {
        boolean was = frozen != null;
        frozen = null;
        return was;
    }

    /** Writes the message again after a change. */
    public final void update() {
        frozen = toByteArray();
    }

    /** False while the Via (and for a request Max-Forwards) that the transaction adds is missing. */
    public final boolean isComplete() {
        return hasViaHeader() && (!isRequest() || hasMaxForwards());
    }

    public final SipMessage copy() {
        try {
            SipMessage m = (SipMessage) super.clone();
            m.headers = new ArrayList<SipHeader>();
            for (SipHeader h : headers) {
                m.headers.add((SipHeader) h.clone());
            }
            m.frozen = null;
            return m;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /** shortForm gives the start line and Call-ID, else the whole message. */
    public final String toLogString(boolean shortForm) {
        return shortForm ? firstLine() + " Call-ID: " + getCallId() : toString();
    }

    @Override
    public String toString() {
        return new String(getBytes(), StandardCharsets.UTF_8);
    }
}
