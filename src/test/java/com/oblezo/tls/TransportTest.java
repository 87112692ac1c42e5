/*
 * Starts the stack under Robolectric with UDP, TCP and TLS listen points on loopback, and answers
 * each new request through ANSWER_200, which queues the request and sends a 200 with To tag
 * answered. setUp generates a self-signed PKCS12 store with keytool and serves it as a raw
 * resource by wrapping the application Resources, so the TLS configuration can name it by resource
 * id. tearDown shuts the manager down and clears the TCP and TLS connection tables so the next
 * test starts clean. exchange is the shared round trip: a client transaction sends OPTIONS to the
 * stack's own port, the listener queues the request, and the response comes back through the
 * callbacks. The tests cover the port layout, idle TLS keep-alive, hostname verification against
 * the certificate name, and received and rport on an incoming Via.
 */
package com.oblezo.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.oblezo.android.infra.AppContext;
import com.oblezo.sip.core.config.SipConfig;
import com.oblezo.sip.resolver.DnsResolver;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.config.ListenPointConfig;
import com.oblezo.sip.stack.config.TransportConfig;
import com.oblezo.sip.stack.message.CSeqHeader;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.FromHeader;
import com.oblezo.sip.stack.message.NameAddress;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.sip.stack.message.SipUriBuilder;
import com.oblezo.sip.stack.message.ToHeader;
import com.oblezo.sip.stack.message.ViaHeader;
import com.oblezo.transaction.ClientTransaction;
import com.oblezo.transaction.ServerTransaction;
import com.oblezo.transaction.TransactionCallbacks;
import com.oblezo.transaction.TransactionRegistry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 2: the stack sends a request to a peer (itself) over UDP, TCP and TLS and gets its
 * response; incoming Vias get received and rport; TLS connections stay up by CRLF keep-alive.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    /**
     * The loopback address is used both for the stack's listen points and for the raw UDP peer.
     */
    static final InetAddress LOCAL = InetAddress.getLoopbackAddress();
    /**
     * openRawResource returns the generated key store for this id and passes every other id to the
     * real resources.
     */
    static final int KEY_STORE_ID = 4242;
    /**
     * The queue is static so the static ANSWER_200 listener can hand requests to the test thread;
     * setUp clears it before each test.
     */
    static final BlockingQueue<SipRequest> requests = new LinkedBlockingQueue<SipRequest>();
    /** the key and certificate store that the raw resource KEY_STORE_ID opens */
    static byte[] keyStore;

    /** The stack's listener, as the registration manager joins it: transactions first, then a 200. */
    public static final UdpMessageListener ANSWER_200 = (message, info) -> {
        try {
            // Messages a transaction claims, and responses no transaction claims, stop here; only
            // new requests are queued and answered.
            if (TransactionRegistry.dispatch(message, info) || !message.isRequest()) {
                return;
            }
            SipRequest request = (SipRequest) message;
            requests.add(request);
            CallEndReason ok = new CallEndReason(request, 200, "OK");
            ok.getToHeader().setParameter("tag", "answered");
            // The 200 is handed to a ServerTransaction built from the request and the
            // TransportInfo it arrived with.
            new ServerTransaction(request, info, null).sendResponse(ok);
        } catch (TransportException e) {
            throw new RuntimeException(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        requests.clear();
        // A new store is made for each test because the hostname test replaces the static field
        // with a store for another name.
        keyStore = makeKeyStore();
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        // The subclass overrides openRawResource so the TLS setup can load the store by its id
        // string.
        Resources raw = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return id == KEY_STORE_ID ? new ByteArrayInputStream(keyStore) : super.openRawResource(id);
            }
        };
        // AppContext gets a wrapper whose getResources returns the overriding Resources, so raw
        // resources read through AppContext include the store.
        AppContext.init(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return raw;
            }
        }, false);
        TransportConfig.clearListenPoints();
        for (TransportType type : new TransportType[] {TransportType.UDP, TransportType.TCP, TransportType.TLS}) {
            // Port 0 is given for all three transports, yet the first test expects UDP and TCP on
            // one port in 5060 to 5080 and TLS on the next port up.
            TransportConfig.addListenPoint(type, new ListenPointConfig(LOCAL, 0, 0));
        }
        // The same store serves as key store and certificate store, so the client side of this
        // stack accepts the server side's self-signed certificate.
        TransportConfig.setTlsKeyStore(Integer.toString(KEY_STORE_ID), "changeit", "changeit");
        TransportConfig.addCertificateStore(Integer.toString(KEY_STORE_ID), "changeit");
        TransportConfig.setTlsStoreType("PKCS12", "SUN");
        // Keep-alive is enabled here; the first test relies on it to keep an idle TLS connection
        // open.
        TransportConfig.setTlsKeepAlive(true, 150, 1000);
        TransportConfig.setTlsCleanupInterval(100);
        TransportManager.setResolver(new DnsResolver());
        // init opens the listen points and installs ANSWER_200 as the listener for incoming
        // messages.
        TransportManager.init(ANSWER_200);
    }

    @After
    public void tearDown() {
        TransportManager.shutdown();
        // The connection tables are static and are cleared so that the connection count checked in
        // the first test starts from zero in every test.
        TcpTransport.clearConnections();
        TlsTransport.clearConnections();
    }

    /** A PKCS12 key store with a self-signed key, made by keytool. */
    public static byte[] makeKeyStore() throws Exception {
        return makeKeyStore("CN=127.0.0.1");
    }

    static byte[] makeKeyStore(String dname) throws Exception {
        // createTempFile only supplies a unique path; the empty file is deleted so that keytool
        // writes a new store at that path.
        File f = File.createTempFile("sip", ".p12");
        f.delete();
        // Runs the JDK's keytool from java.home to make a 2048-bit RSA key pair with a self-signed
        // certificate for dname, valid for 2 days, under alias sip with password changeit.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", f.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "sip",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", dname, "-validity", "2")
                .redirectErrorStream(true).start();
        // Exit code 0 is keytool's success. Its error output is merged into standard output and
        // never read.
        assertEquals(0, p.waitFor());
        byte[] b = Files.readAllBytes(f.toPath());
        f.delete();
        return b;
    }

    public static SipRequest options(String uri) {
        // A minimal OPTIONS: From with tag a1, To without a tag, a Call-ID made unique by
        // nanoTime, and CSeq 1.
        SipRequest r = new SipRequest("OPTIONS", new SipUriBuilder(uri));
        r.addHeader(new FromHeader("", new SipUriBuilder("sip:alice@127.0.0.1")));
        r.getFromHeader().setParameter("tag", "a1");
        r.addHeader(new ToHeader(new NameAddress(new SipUriBuilder(uri))));
        r.setCallId("call-" + System.nanoTime());
        r.addHeader(new CSeqHeader(1, "OPTIONS"));
        return r;
    }

    /** Sends OPTIONS to this stack's own listen point of that transport and waits for the 200. */
    static CallEndReason exchange(TransportType type, int port) throws Exception {
        BlockingQueue<CallEndReason> responses = new LinkedBlockingQueue<CallEndReason>();
        String uri = "sip:bob@127.0.0.1:" + port + ";transport=" + type.name().toLowerCase();
        TransportInfo target = TransportManager.resolveTransportInfo(false, new SipUriBuilder(uri));
        ClientTransaction.create(options(uri), target, new TransactionCallbacks() {
            public void onResponse(ClientTransaction t, CallEndReason msg, TransportInfo info) {
                responses.add(msg);
            }
            public void onResponseTimeout(ClientTransaction t) {
            }
            public void onTransportError(ClientTransaction t, Throwable ex) {
            }
            public void onProceedingTimeout(ClientTransaction t) {
            }
            public boolean acceptRequest(SipRequest r, TransportInfo info) {
                return true;
            }
        }, true, null);
        // The request reaches the stack's own listener, which queues it in requests. Each step
        // waits at most five seconds.
        SipRequest received = requests.poll(5, TimeUnit.SECONDS);
        assertNotNull(type + " request not received", received);
        // The top Via names the transport the request actually travelled over, which shows that
        // the URI parameter took effect.
        assertEquals(type.name(), received.getTopVia().getTransport());
        // poll returns null on a timeout, and the callers check that with assertNotNull.
        return responses.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void requestAndResponseOverUdpTcpTls() throws Exception {
        int udp = TransportManager.getListenPoints(TransportType.UDP)[0].getPort();
        int tls = TransportManager.getListenPoints(TransportType.TLS)[0].getPort();
        // Although port 0 was configured, the UDP port must lie in 5060 to 5080, TCP must share
        // it, and TLS must take the next port.
        assertTrue(udp >= 5060 && udp <= 5080);
        assertEquals(udp, TransportManager.getListenPoints(TransportType.TCP)[0].getPort());
        assertEquals(udp + 1, tls);

        for (TransportType type : new TransportType[] {TransportType.UDP, TransportType.TCP, TransportType.TLS}) {
            CallEndReason response = exchange(type, type == TransportType.TLS ? tls : udp);
            assertNotNull(type + " response not received", response);
            assertEquals(200, response.getStatusCode());
            assertEquals("answered", response.getToHeader().getParameter("tag"));
        }

        // idle TLS connections close after 800 ms, unless CRLF pings and pongs keep them in use
        TlsTransport.setIdleTimeout(800);
        assertNotNull(exchange(TransportType.TLS, tls));
        // 1500 ms is longer than the 800 ms idle timeout, so the connection survives only if
        // keep-alive traffic counts as use.
        Thread.sleep(1500);
        // Both ends of the one TLS connection live in this process, so two entries remain.
        assertEquals("client and server side of the TLS connection", 2, TlsTransport.getConnections().size());
    }

    @Test
    public void withHostnameVerificationTheTlsServersCertificateMustNameTheAddressCalled() throws Exception {
        SipConfig.setVerifyHostname(true);
        TransportManager.shutdown();
        TransportManager.init(ANSWER_200);
        int tls = TransportManager.getListenPoints(TransportType.TLS)[0].getPort();
        assertNotNull("certificate for 127.0.0.1", exchange(TransportType.TLS, tls));

        TransportManager.shutdown();
        TlsTransport.clearConnections();
        // openRawResource reads the static keyStore on each call, so the manager started next
        // loads this certificate for another name.
        keyStore = makeKeyStore("CN=sip.example.org");
        TransportManager.init(ANSWER_200);
        int other = TransportManager.getListenPoints(TransportType.TLS)[0].getPort();
        // With the name mismatch the request never reaches the listener, so exchange fails at its
        // first assertion with this message.
        AssertionError refused = assertThrows(AssertionError.class, () -> exchange(TransportType.TLS, other));
        assertEquals("TLS request not received", refused.getMessage());
        // SipConfig is static, so the setting is turned back off for later tests.
        SipConfig.setVerifyHostname(false);
    }

    @Test
    public void incomingViaGetsReceivedAndRport() throws Exception {
        int udp = TransportManager.getListenPoints(TransportType.UDP)[0].getPort();
        try (DatagramSocket peer = new DatagramSocket(0, LOCAL)) {
            peer.setSoTimeout(5000);
            // peer.invalid:9 in the Via cannot be reached, so a reply reaches the peer only if the
            // stack uses the packet's source address and port.
            String request = "OPTIONS sip:bob@127.0.0.1 SIP/2.0\r\n"
                    + "Via: SIP/2.0/UDP peer.invalid:9;branch=z9hG4bKpeer1;rport\r\n"
                    + "From: <sip:peer@peer.invalid>;tag=p\r\nTo: <sip:bob@127.0.0.1>\r\n"
                    + "Call-ID: peer-1\r\nCSeq: 7 OPTIONS\r\nContent-Length: 0\r\n\r\n";
            byte[] b = request.getBytes(StandardCharsets.UTF_8);
            peer.send(new DatagramPacket(b, b.length, LOCAL, udp));
            // The stack adds received with the packet's source address and fills the empty rport
            // with the source port.
            ViaHeader via = requests.poll(5, TimeUnit.SECONDS).getTopVia();
            assertEquals("127.0.0.1", via.getParameter("received"));
            assertEquals(peer.getLocalPort(), via.getRport());

            // the response goes to the received address and rport, not to peer.invalid:9
            DatagramPacket in = new DatagramPacket(new byte[4000], 4000);
            peer.receive(in);
            // The response carries the request's top Via, so its rport holds the peer's port.
            SipMessage response = SipMessage.parse(new ByteArrayInputStream(in.getData(), 0, in.getLength()), true);
            assertEquals(200, ((CallEndReason) response).getStatusCode());
            assertEquals(Integer.toString(peer.getLocalPort()), response.getTopVia().getParameter("rport"));
        }
    }
}
