/*
 * Runs the stack with one UDP listen point and uses a bare DatagramSocket on loopback as the other
 * side, so the test sees every datagram and can send raw text. The listener answers requests no
 * transaction claims: an INVITE gets 486 through a ServerInviteTransaction whose callbacks report
 * an ACK timeout to events, and any other method gets 200 through a ServerTransaction. callbacks()
 * reports client outcomes to the same events queue. setUp shortens the static timers so the timing
 * checks finish in about two seconds, and tearDown sets them back to 500, 4000 and 32000 for later
 * tests.
 */
package com.oblezo.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblezo.sip.resolver.DnsResolver;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.config.ListenPointConfig;
import com.oblezo.sip.stack.config.TransportConfig;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.sip.stack.message.SipUriBuilder;
import com.oblezo.tls.TransportInfo;
import com.oblezo.tls.TransportManager;
import com.oblezo.tls.TransportType;
import com.oblezo.tls.TransportTest;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3: transactions over UDP against a plain datagram peer, with T1 at 100 ms. Client: the
 * request is retransmitted at T1 doubling up to T2 until a response of its branch, else timer H
 * ends it. Server: a repeated request gets the last response again; a 3xx-6xx to an INVITE is
 * retransmitted until its ACK, or ends by timer H.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionTest {
    static final InetAddress LOCAL = InetAddress.getLoopbackAddress();
    /**
     * The queue is filled from listener and callback threads and read by the test with timed
     * polls.
     */
    final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    DatagramSocket peer;
    int stackPort;

    @Before
    public void setUp() throws Exception {
        TransportConfig.clearListenPoints();
        TransportConfig.addListenPoint(TransportType.UDP, new ListenPointConfig(LOCAL, 0, 0));
        TransportManager.setResolver(new DnsResolver());
        TransportManager.init((message, info) -> {
            try {
                if (TransactionRegistry.dispatch(message, info) || !message.isRequest()) {
                    return;
                }
                SipRequest request = (SipRequest) message;
                // An INVITE gets 486, a final response its server transaction retransmits until
                // ACK. Tag s1 matches the tag that request() puts on the ACK.
                CallEndReason response = new CallEndReason(request, request.getMethod().equals("INVITE") ? 486 : 200, "X");
                response.getToHeader().setParameter("tag", "s1");
                if (request.getMethod().equals("INVITE")) {
                    // The callbacks are set before sendResponse so that the ACK timeout can be
                    // reported.
                    ServerInviteTransaction t = new ServerInviteTransaction(request, info);
                    t.setCallbacks(new InviteServerCallbacks() {
                        public void onPendingRequest(ServerInviteTransaction tr, SipRequest r) {
                        }
                        public void onAckTimeout(ServerInviteTransaction tr) {
                            events.add("ack timeout");
                        }
                        public void onTransportError(ServerTransaction tr, Throwable e) {
                        }
                        public void onCancel(ServerTransaction tr, SipMessage cancel) {
                        }
                    });
                    t.sendResponse(response);
                } else {
                    new ServerTransaction(request, info, null).sendResponse(response);
                }
            } catch (TransportException e) {
                throw new RuntimeException(e);
            }
        });
        // The port actually bound for port 0 is read back so the peer can address the stack.
        stackPort = TransportManager.getListenPoints(TransportType.UDP)[0].getPort();
        peer = new DatagramSocket(0, LOCAL);
        // Client T1 100, T2 400 and H 2200, and server INVITE T1 100 and H 800, give the schedules
        // the tests measure.
        ClientTransaction.setTimerT1(100);
        ClientTransaction.setTimerT2(400);
        ClientTransaction.setTimerH(2200);
        ServerInviteTransaction.setTimerT1(100);
        ServerInviteTransaction.setTimerH(800);
    }

    @After
    public void tearDown() {
        peer.close();
        TransportManager.shutdown();
        // The timers are static and shared by every later test in this JVM, so they are restored
        // here.
        ClientTransaction.setTimerT1(500);
        ClientTransaction.setTimerT2(4000);
        ClientTransaction.setTimerH(32000);
        ServerInviteTransaction.setTimerT1(500);
        ServerInviteTransaction.setTimerH(32000);
    }

    private TransactionCallbacks callbacks() {
        return new TransactionCallbacks() {
            public void onResponse(ClientTransaction t, CallEndReason msg, TransportInfo info) {
                events.add("response " + msg.getStatusCode());
            }
            public void onResponseTimeout(ClientTransaction t) {
                events.add("timeout");
            }
            public void onTransportError(ClientTransaction t, Throwable ex) {
                events.add("error");
            }
            public void onProceedingTimeout(ClientTransaction t) {
            }
            public boolean acceptRequest(SipRequest r, TransportInfo info) {
                return true;
            }
        };
    }

    private void startClient() throws TransportException {
        // The peer socket's port is the destination, so the request and each retransmission land
        // on the peer.
        String uri = "sip:peer@127.0.0.1:" + peer.getLocalPort();
        ClientTransaction.create(TransportTest.options(uri),
                TransportManager.resolveTransportInfo(false, new SipUriBuilder(uri)), callbacks(), true, null);
    }

    /** The next datagram to the peer within millis, or null. */
    private SipMessage receive(int millis) throws Exception {
        peer.setSoTimeout(millis);
        DatagramPacket p = new DatagramPacket(new byte[4000], 4000);
        try {
            peer.receive(p);
        } catch (SocketTimeoutException e) {
            return null;
        }
        return SipMessage.parse(new ByteArrayInputStream(p.getData(), 0, p.getLength()), true);
    }

    private void send(String text) throws Exception {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        peer.send(new DatagramPacket(b, b.length, LOCAL, stackPort));
    }

    private String request(String method, String branch, String cseqMethod) {
        // For example, request("ACK", "z9hG4bKs2", "ACK") gives an ACK whose branch and Call-ID
        // are both z9hG4bKs2 and whose To carries tag=s1, matching the 486. The Via names the
        // peer's own port so that responses reach it.
        return method + " sip:bob@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.getLocalPort()
                + ";branch=" + branch + ";rport\r\nFrom: <sip:peer@127.0.0.1>;tag=p\r\nTo: <sip:bob@127.0.0.1>"
                + (method.equals("ACK") ? ";tag=s1" : "") + "\r\nCall-ID: " + branch + "\r\nCSeq: 1 " + cseqMethod
                + "\r\nContent-Length: 0\r\n\r\n";
    }

    private static String answer(SipMessage request, String branch) {
        String text = new CallEndReason((SipRequest) request, 200, "OK").toString();
        // String.replace swaps every occurrence of the request's branch, giving a response the
        // transaction must not match.
        return branch == null ? text : text.replace(request.getTopVia().getBranch(), branch);
    }

    @Test
    public void retransmitsAtT1DoublingToT2UntilTimerH() throws Exception {
        long start = System.nanoTime();
        startClient();
        List<Long> times = new ArrayList<Long>();
        // Records the arrival time in ms of each datagram until none comes for one second.
        while (receive(1000) != null) {
            times.add((System.nanoTime() - start) / 1000000);
        }
        // Gaps of 100 and 200 double up to the T2 cap of 400, so there are sends at 0, 100, 300,
        // 700, 1100, 1500 and 1900 ms. Timer H at 2200 ends the transaction before an eighth send
        // at 2300.
        long[] gaps = {100, 200, 400, 400, 400, 400};
        assertEquals(times.toString(), gaps.length + 1, times.size());
        for (int i = 0; i < gaps.length; i++) {
            long gap = times.get(i + 1) - times.get(i);
            // Each gap may be up to 30% short or 200 ms long; the 400 ms gaps, for example, pass
            // between 280 and 600.
            assertTrue(times.toString(), gap >= gaps[i] * 7 / 10 && gap <= gaps[i] + 200);
        }
        // Timer H fired during the last one-second wait, so the timeout is already queued.
        assertEquals("timeout", events.poll(0, TimeUnit.SECONDS));
    }

    @Test
    public void responseOfItsBranchStopsRetransmission() throws Exception {
        startClient();
        SipMessage request = receive(2000);
        // A second datagram shows that retransmission is running before any response is sent.
        assertNotNull(receive(1000));
        send(answer(request, "z9hG4bKother"));
        // The response with branch z9hG4bKother must not reach the callbacks within 300 ms.
        assertNull("a response of another branch is not the transaction's", events.poll(300, TimeUnit.MILLISECONDS));
        send(answer(request, null));
        assertEquals("response 200", events.poll(2, TimeUnit.SECONDS));
        // Drains datagrams sent before the 200 arrived, each expected within 100 ms of the last.
        while (receive(100) != null) {
            // retransmissions already on their way
        }
        // 700 ms is longer than one T2 interval, so a retransmit timer still running would show
        // here.
        assertNull(receive(700));
    }

    @Test
    public void serverResendsLastResponseAndWaitsForAck() throws Exception {
        send(request("OPTIONS", "z9hG4bKs1", "OPTIONS"));
        SipMessage first = receive(2000);
        assertEquals(200, ((CallEndReason) first).getStatusCode());
        // The repeat has the same branch, so the server transaction sends its stored 200 again,
        // identical as text.
        send(request("OPTIONS", "z9hG4bKs1", "OPTIONS"));
        assertEquals(first.toString(), receive(2000).toString());

        send(request("INVITE", "z9hG4bKs2", "INVITE"));
        assertEquals(486, ((CallEndReason) receive(2000)).getStatusCode());
        long t0 = System.nanoTime();
        // The 486 is retransmitted 100 ms and then another 200 ms after the first copy, about 300
        // ms in all; 200 to 600 allows for delay.
        assertNotNull(receive(1000));
        assertNotNull(receive(1000));
        long twoRetransmits = (System.nanoTime() - t0) / 1000000;
        assertTrue("100 then 200 ms: " + twoRetransmits, twoRetransmits >= 200 && twoRetransmits <= 600);
        send(request("ACK", "z9hG4bKs2", "ACK"));
        // Drains any 486 already in flight when the ACK arrived.
        while (receive(150) != null) {
            // sent before the ACK came
        }
        assertNull("no retransmission once ACKed", receive(600));
        // The ACK came before timer H, so no ack timeout was reported.
        assertNull(events.poll(0, TimeUnit.SECONDS));

        // No ACK is sent for this INVITE, so after the server timer H of 800 ms onAckTimeout
        // reports to events.
        send(request("INVITE", "z9hG4bKs3", "INVITE"));
        assertEquals("ack timeout", events.poll(3, TimeUnit.SECONDS));
    }
}
