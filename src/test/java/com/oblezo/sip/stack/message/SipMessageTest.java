/*
 * Parses a request, a keep-alive CRLF and a 401 response back to back from one stream, checks the
 * typed headers each one yields, then writes both out again and expects the exact input text. The
 * parse calls share one InputStream, so each call must consume exactly one message and leave the
 * stream at the start of the next. completeParsing and checkHeaders run before the typed getters
 * are read. A second test builds a digest Authorization answer from the parsed challenge. A third
 * checks the failures for an empty stream, a bad start line and a message lacking its mandatory
 * headers.
 */
package com.oblezo.sip.stack.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.oblezo.sip.message.AuthorizationHeader;
import com.oblezo.sip.message.PathHeader;
import com.oblezo.sip.message.auth.AuthRequestParams;
import com.oblezo.sip.stack.TransportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Job 1: SIP messages read from a stream, their typed headers, and the same form written back. */
public class SipMessageTest {
    /**
     * Compact names (v, f, t, i, m, k, x, o, c, l) are used so the test checks two things: that
     * they map to the full names looked up later, such as Session-Expires for x and Event for o,
     * and that writing keeps the compact form. The l: 4 value matches the four-byte body v=0 plus
     * LF, which marks where this message ends in the shared stream.
     */
    static final String REQUEST = "INVITE sip:bob@biloxi.example;transport=tcp SIP/2.0\r\n"
            + "v: SIP/2.0/TCP client.atlanta.example:5060;branch=z9hG4bK74bf9;rport;received=192.0.2.1, "
            + "SIP/2.0/UDP proxy.example;branch=z9hG4bK77;maddr=224.2.0.1\r\n"
            + "Max-Forwards: 70\r\n"
            + "f: \"Alice\" <sip:alice@atlanta.example>;tag=9fxced76sl\r\n"
            + "t: <sip:bob@biloxi.example>\r\n"
            + "i: 3848276298220188511@atlanta.example\r\n"
            + "CSeq: 2 INVITE\r\n"
            + "m: <sip:alice@client.atlanta.example;transport=tcp>;expires=3600;+sip.instance=\"<urn:uuid:1>\";reg-id=1;gr\r\n"
            + "Route: <sip:p1.example;lr>,<sip:p2.example;lr>\r\n"
            + "Record-Route: <sip:p3.example;lr>\r\n"
            + "Path: <sip:edge.example;lr>\r\n"
            + "Allow: INVITE, ACK, UPDATE\r\n"
            + "k: timer, 100rel\r\n"
            + "Require: timer\r\n"
            + "x: 1800;refresher=uas\r\n"
            + "Min-SE: 90\r\n"
            + "Expires: 120\r\n"
            + "RAck: 776656 1 INVITE\r\n"
            + "o: refer;id=93809824\r\n"
            + "Subscription-State: active;expires=60\r\n"
            + "c: application/sdp\r\n"
            + "l: 4\r\n"
            + "\r\n"
            + "v=0\n";
    /**
     * Content-Length 0 and the final blank line close this message. The Retry-After comment in
     * parentheses and the quoted Warning text test parsing of a comment and of a quoted string.
     */
    static final String RESPONSE = "SIP/2.0 401 Unauthorized\r\n"
            + "Via: SIP/2.0/UDP 127.0.0.1:5062;branch=z9hG4bKx;rport=5062\r\n"
            + "From: <sip:alice@atlanta.example>;tag=1\r\n"
            + "To: <sip:alice@atlanta.example>;tag=2\r\n"
            + "Call-ID: c1\r\n"
            + "CSeq: 1 REGISTER\r\n"
            + "WWW-Authenticate: Digest realm=\"atlanta.example\", nonce=\"abc123\", algorithm=MD5\r\n"
            + "Min-Expires: 600\r\n"
            + "Warning: 399 mv \"dialog is terminated\"\r\n"
            + "Retry-After: 120 (in a meeting);duration=60\r\n"
            + "Content-Length: 0\r\n"
            + "\r\n";

    @Test
    public void readsTypedHeadersAndWritesTheSameForm() throws Exception {
        // The extra CRLF between the two messages is the keep-alive that the second parse call
        // must return as null.
        InputStream in = new ByteArrayInputStream((REQUEST + "\r\n" + RESPONSE).getBytes(StandardCharsets.UTF_8));
        // The boolean argument is false for this request and true wherever responses are parsed in
        // these tests; each call must read one message only.
        SipRequest request = (SipRequest) SipMessage.parse(in, false);
        assertNull("a bare CRLF is a keep-alive", SipMessage.parse(in, false));
        // After the keep-alive the same stream is positioned at the response, which parses to the
        // CallEndReason type used for responses.
        CallEndReason response = (CallEndReason) SipMessage.parse(in, true);

        // Both calls come before any typed getter. The third test shows that both throw
        // TransportException on a message that lacks its mandatory headers.
        request.completeParsing();
        request.checkHeaders();
        assertEquals("INVITE", request.getMethod());
        assertEquals("tcp", request.getUri().getTransportParam());
        assertEquals("v=0\n", new String(request.getBody(), StandardCharsets.UTF_8));
        ViaHeader[] vias = request.getViaHeaders();
        assertEquals(2, vias.length);
        assertEquals("TCP", vias[0].getTransport());
        assertEquals(5060, vias[0].getPort());
        assertEquals("z9hG4bK74bf9", vias[0].getBranch());
        assertTrue(vias[0].hasParameter("rport"));
        // A bare rport has no value, so hasParameter is true while getRport returns -1.
        assertEquals(-1, vias[0].getRport());
        assertEquals("192.0.2.1", vias[0].getParameter("received"));
        assertEquals("224.2.0.1", vias[1].getParameter("maddr"));
        // proxy.example is written without a port, and hasPort reports that rather than a default.
        assertFalse(vias[1].hasPort());
        assertEquals(2, request.getCSeq().getSequenceNumber());
        assertEquals("3848276298220188511@atlanta.example", request.getCallId());
        assertEquals("9fxced76sl", request.getFromHeader().getParameter("tag"));
        assertEquals("Alice", request.getFromHeader().getAddress().getDisplayName());
        // The To header of an initial INVITE has no tag, and the lookup returns null.
        assertNull(request.getToHeader().getParameter("tag"));
        ContactHeader contact = request.getContactHeaders()[0];
        assertEquals(3600, contact.getExpires());
        // Parameter values keep their quotes: the quoted +sip.instance comes back with the double
        // quotes included.
        assertEquals("\"<urn:uuid:1>\"", contact.getParameter("+sip.instance"));
        assertEquals("1", contact.getParameter("reg-id"));
        assertTrue(contact.hasParameter("gr"));
        assertEquals("client.atlanta.example", contact.getAddress().getUri().getHost());
        // The single Route line holds two comma-separated addresses and yields two RouteHeader
        // entries.
        assertEquals(2, request.getHeaders("Route").size());
        assertTrue(((RouteHeader) request.getHeaders("Route").get(1)).getAddress().getUri().hasParameter("lr"));
        assertTrue(request.getHeader("Record-Route") instanceof RecordRouteHeader);
        assertEquals("edge.example", ((PathHeader) request.getHeader("Path")).getAddress().getUri().getHost());
        // Lowercase update matches the UPDATE token in Allow, so the match ignores case.
        assertTrue(AllowHeader.contains(request.getAllowHeaders(), "update"));
        assertTrue(SupportedHeader.contains(request.getSupportedHeaders(), "100rel"));
        assertEquals("timer", ((RequireHeader) request.getHeader("Require")).getToken());
        SessionExpiresHeader se = (SessionExpiresHeader) request.getHeader("Session-Expires");
        assertEquals(1800, se.getDeltaSeconds());
        // isRefresherUas returns a Boolean, TRUE here for refresher=uas.
        assertEquals(Boolean.TRUE, se.isRefresherUas());
        assertEquals(90, ((MinSeHeader) request.getHeader("Min-SE")).getDeltaSeconds());
        assertEquals(120, ((ExpiresHeader) request.getHeader("Expires")).getDeltaSeconds());
        // RAck is checked through its raw value only.
        assertEquals("776656 1 INVITE", request.getHeader("RAck").getValue());
        assertEquals("refer", ((EventHeader) request.getHeader("Event")).getEventType());
        assertEquals("60", request.getHeader("Subscription-State").getParameter("expires"));
        assertEquals("application/sdp", request.getHeader("Content-Type").getValue());

        assertEquals(401, response.getStatusCode());
        assertEquals("abc123", response.getWwwAuthenticate().getChallenge().getNonce());
        assertEquals("600", response.getHeader("Min-Expires").getValue());
        assertEquals("dialog is terminated", ((WarningHeader) response.getHeader("Warning")).getText());
        assertEquals(120, ((RetryAfterHeader) response.getHeader("Retry-After")).getDeltaSeconds());
        assertEquals("2", response.getToHeader().getParameter("tag"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        request.writeTo(out);
        // Unchanged headers are written exactly as read, so the compact names, the spacing and the
        // comma without a space in Route all survive the round trip.
        assertEquals(REQUEST, out.toString("UTF-8"));
        // toString of the response also gives the exact wire form, trailing blank line included.
        assertEquals(RESPONSE, response.toString());

        // a changed header is written from its fields, the others stay as they came
        vias[0].setParameter("rport", "5070");
        // Changing the Contact URI's port makes that header be rebuilt from its fields, with :5099
        // placed before the URI parameters.
        request.getContactHeaders()[0].getAddress().getUri().setPort(5099);
        String changed = request.toString();
        // In the rebuilt Via line only the rport value changes: the compact v: name, the parameter
        // order, received and the second Via are all kept.
        assertTrue(changed, changed.contains("v: SIP/2.0/TCP client.atlanta.example:5060;branch=z9hG4bK74bf9;rport=5070;received=192.0.2.1, SIP/2.0/UDP proxy.example;branch=z9hG4bK77;maddr=224.2.0.1\r\n"));
        assertTrue(changed, changed.contains("m: <sip:alice@client.atlanta.example:5099;transport=tcp>;expires=3600;"));
    }

    @Test
    public void digestAnswersTheChallenge() throws Exception {
        CallEndReason challenge = (CallEndReason) SipMessage.parse(
                new ByteArrayInputStream(RESPONSE.getBytes(StandardCharsets.UTF_8)), true);
        // The REGISTER needs no other headers for the digest. The response is computed from the
        // method and request URI together with the challenge's realm and nonce.
        SipRequest register = new SipRequest("REGISTER", new SipUriBuilder("sip:atlanta.example"));
        AuthorizationHeader auth = new AuthorizationHeader(new AuthRequestParams(register,
                challenge.getWwwAuthenticate().getChallenge(), "alice", "secret"));
        // MD5(MD5(alice:atlanta.example:secret):abc123:MD5(REGISTER:sip:atlanta.example))
        assertTrue(auth.getValue(), auth.getValue().contains("response=\"978e5050bb30d5f8a08780d0e68b1d8b\""));
        // The header value starts with username, realm and nonce in that order, with realm and
        // nonce copied from the parsed WWW-Authenticate.
        assertTrue(auth.getValue().startsWith("Digest username=\"alice\", realm=\"atlanta.example\", nonce=\"abc123\""));
    }

    @Test
    public void streamEndAndBadStartLineFail() throws Exception {
        try {
            // An empty stream is an end of file before any message starts, reported as an
            // IOException with this exact text.
            SipMessage.parse(new ByteArrayInputStream(new byte[0]), false);
            fail();
        } catch (IOException e) {
            assertEquals("EOF (before new message)", e.getMessage());
        }
        try {
            // HELLO is neither a request line nor a status line, so parsing fails with
            // TransportException.
            SipMessage.parse(new ByteArrayInputStream("HELLO\r\n\r\n".getBytes(StandardCharsets.UTF_8)), false);
            fail();
        } catch (TransportException expected) {
        }
        // a message without its mandatory headers parses, and fails the check
        SipMessage m = SipMessage.parse(new ByteArrayInputStream(
                "OPTIONS sip:a@b SIP/2.0\r\nCSeq: x\r\n\r\n".getBytes(StandardCharsets.UTF_8)), false);
        try {
            // completeParsing throws on this message, whose only header is a CSeq without a
            // number.
            m.completeParsing();
            fail();
        } catch (TransportException expected) {
        }
        try {
            // checkHeaders throws as well, since Via, From, To and Call-ID are all absent.
            m.checkHeaders();
            fail();
        } catch (TransportException expected) {
        }
    }
}
