/*
 * Drives RegistrationManager and CallSession over UDP to the proxy and checks what the stack
 * reports back. Each session callback the tests care about becomes one text line in the events
 * queue, such as "progress 180" or "terminated 3 404". expect() reads those lines in order. setUp
 * first checks that the proxy answers, then installs the listener and starts the transport.
 * tearDown kills any SIPp still running, removes leftover sessions and accounts, and shuts the
 * transport down, so each test starts without an account or a call. The static SIPp helpers are
 * shared with other call tests.
 */
package com.oblezo.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.oblezo.sdp.model.MediaDescription;
import com.oblezo.sip.dialog.DialogState;
import com.oblezo.sip.resolver.DnsResolver;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.tls.TransportManager;
import com.oblezo.tls.TransportType;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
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
 * The four jobs of the registration and call dialogs against kamailio (src/test/sip/kamailio.cfg
 * on 127.0.0.1:5160, started by .ci/run) with SIPp as the far-end phones, through RegistrationManager
 * and CallSession as the application drives them. The account is alice; bob and carol are SIPp.
 */
@RunWith(RobolectricTestRunner.class)
public class SipServerTest {
    static final String PROXY = "127.0.0.1:5160";
    static final File SCENARIOS = new File("src/test/sip");
    /**
     * Filled from the stack's threads and drained only by expect and the final poll of the
     * transfer test.
     */
    final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    /**
     * Incoming sessions in arrival order, so a test's second incoming call is calls.get(1).
     */
    final List<CallSession> calls = new ArrayList<CallSession>();
    /**
     * Static so that stopSipps can be called from outside; it holds every SIPp started since the
     * last stop.
     */
    static final List<Process> sipps = new ArrayList<Process>();
    final RegistrationManager manager = RegistrationManager.getInstance();
    Account2 alice;

    /** Records what the stack tells the application, one line each. */
    final Session listener = new Session() {
        public void onLoginInProgress(Account2 account) {
        }

        public void onLoginStateChanged(Account2 account, int newState, int oldState, CallEndReason response) {
            // The status is appended only when a response comes with the change, so an unregister
            // gives "login 0" alone.
            events.add("login " + newState + (response != null ? " " + response.getStatusCode() : ""));
        }

        public void onTerminated(CallSession session, int reason, SipMessage message) {
            // Only a CallEndReason adds its status code; for example, a call to an unknown user
            // gives "terminated 3 404".
            events.add("terminated " + reason + (message instanceof CallEndReason ? " " + ((CallEndReason) message).getStatusCode() : ""));
        }

        public void onCallProgress(CallSession session, int statusCode, CallEndReason response) {
            events.add("progress " + statusCode);
        }

        public void onIncomingSession(CallSession session, CallSession unaccountedCall) {
            calls.add(session);
            events.add("incoming");
        }

        public void onSessionStateChanged(CallSession session, DialogState oldState, DialogState newState) {
        }

        public void onRtpChanged(CallSession session, boolean isModifying) {
        }

        public void onIncomingPrack(CallSession session) {
        }

        public void onIncomingReinvite(CallSession session, boolean tentative) {
        }

        public int onRedirectConfirmation(CallSession session) {
            return 0;
        }

        public void onClearCodecs(CallSession session) {
        }
    };

    @Before
    public void setUp() throws Exception {
        assertKamailioRuns();
        TransportManager.setResolver(new DnsResolver());
        manager.setSessionListener(listener);
        manager.initTransport(InetAddress.getLoopbackAddress(), 0, true, false, false);
        manager.startTransport();
        RegistrationClient.setFixedResendInterval(0);
    }

    @After
    public void tearDown() throws Exception {
        // SIPps are stopped first, so a failed test's scenario cannot keep sending to the next
        // test.
        stopSipps();
        // a call that a failed test left open would keep the next test's account busy
        for (Object session : new ArrayList<Object>(manager.getSessions())) {
            manager.removeSession((CallSession) session);
        }
        manager.clearAccounts();
        TransportManager.shutdown();
    }

    /** Ends the SIPps that a test started and that still run. */
    public static void stopSipps() {
        for (Process p : sipps) {
            p.destroyForcibly();
        }
        sipps.clear();
    }

    /** kamailio answers any request; without one within 2 s the test fails. */
    private static void assertKamailioRuns() throws Exception {
        // Sends an OPTIONS from a free loopback port to 5160; any reply within 2000 ms counts,
        // whatever its status.
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            byte[] b = ("OPTIONS sip:nobody@127.0.0.1:5160 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + s.getLocalPort()
                    + ";branch=z9hG4bKprobe\r\nFrom: <sip:probe@127.0.0.1>;tag=p\r\nTo: <sip:nobody@127.0.0.1>\r\n"
                    + "Call-ID: probe\r\nCSeq: 1 OPTIONS\r\nMax-Forwards: 70\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 5160));
            s.setSoTimeout(2000);
            s.receive(new DatagramPacket(new byte[2000], 2000));
        } catch (SocketTimeoutException e) {
            throw new AssertionError("kamailio does not answer on " + PROXY + ": start it as .ci/run does");
        }
    }

    private void register(int expires) throws Exception {
        // Configures alice for UDP to the proxy with the given expiry; she is then the first
        // account in the manager.
        RegistrationManager.configureAccount("sip", "127.0.0.1", "alice", "alice", "alice-secret", TransportType.UDP, "5160", expires, true);
        alice = (Account2) manager.getAccounts().get(0);
        manager.setRegistered(alice, true);
        // Registration must end in 200 before the test goes on.
        expect("login 1 200");
    }

    /** Starts SIPp with a scenario of src/test/sip on port; it ends by itself within 30 s and, with -nr, leaves retransmission to the stack. */
    public static Process sipp(String scenario, int port, String user, String... more) throws Exception {
        // The media port is the SIP port plus 1000, so 5190 gives RTP on 6190, the port the
        // refresh test checks. -m 1 stops after one call, and the digest credentials are the user
        // and user-secret.
        List<String> cmd = new ArrayList<String>(Arrays.asList("sipp", PROXY, "-sf", new File(SCENARIOS, scenario + ".xml").getPath(),
                "-s", user, "-i", "127.0.0.1", "-p", Integer.toString(port), "-mp", Integer.toString(port + 1000), "-m", "1",
                "-timeout", "30s", "-nostdin", "-nr", "-trace_msg", "-message_file", "target/sipp-" + scenario + ".msg", "-au", user, "-ap", user + "-secret"));
        cmd.addAll(Arrays.asList(more));
        // SIPp's output goes to target/sipp-<scenario>.log, the file that assertSippPassed's
        // message points to.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("target/sipp-" + scenario + ".log")).start();
        sipps.add(p);
        return p;
    }

    /** Waits (at most 10 s) until a SIPp has bound its UDP port (as /proc/net/udp lists it). */
    public static void awaitListening(int port) throws Exception {
        // /proc/net/udp writes local ports as four upper-case hex digits after a colon, so 5190
        // becomes ":1446 "; the trailing space stops a match inside a longer field.
        String local = String.format(":%04X ", port);
        // 200 tries 50 ms apart give the 10 s limit.
        for (int i = 0; i < 200; i++) {
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("/proc/net/udp"))) {
                if (line.contains(local)) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("SIPp does not listen on " + port);
    }

    private void sippRegister(String user, int port) throws Exception {
        assertSippPassed(sipp("register", port, user));
    }

    public static void assertSippPassed(Process p) throws Exception {
        // waitFor returns false on timeout, which fails here before exitValue could throw for a
        // process still running.
        assertTrue("SIPp did not end in time", p.waitFor(30, TimeUnit.SECONDS));
        assertEquals("SIPp's exit status (see target/sipp-*.log)", 0, p.exitValue());
    }

    /**
     * Skips "progress 100" and any login line while they differ from the wanted event; any other
     * line ends the loop and fails. For example, expecting "progress 180" passes over "progress
     * 100" and "login 1 200". Each read waits at most 10 s.
     */
    private void expect(String event) throws InterruptedException {
        String got;
        do {
            got = events.poll(10, TimeUnit.SECONDS);
            assertNotNull("no event " + event, got);
        } while (!got.equals(event) && (got.equals("progress 100") || got.startsWith("login")));
        assertEquals(event, got);
    }

    private CallSession call(String user) throws Exception {
        // The call goes from alice to the user and must report 180 before the session is returned.
        CallSession session = manager.createCall(alice, user, null, null, null, false);
        session.invite();
        expect("progress 180");
        return session;
    }

    @Test
    public void registersWithDigestRefreshesTakesMinExpiresAndUnregisters() throws Exception {
        RegistrationClient.setFixedResendInterval(1);
        register(30);
        // The 30 s asked for is below the registrar's minimum, so the client retries with 60 after
        // the 423.
        assertEquals("the registrar's Min-Expires of its 423", 60, alice.getExpires());
        // A second successful registration has to follow before unregistering.
        expect("login 1 200");
        manager.setRegistered(alice, false);
        // The client is taken after unregistering, so the registrar's answer to the unregister can
        // be awaited on it.
        RegistrationClient client = alice.getCurrentClient();
        expect("login 0");
        client.waitForRegistration(5000); // the registrar's answer to the unregister
        // Once unregistered, a call to alice herself ends with 404.
        call404();
    }

    private void call404() throws Exception {
        manager.createCall(alice, "alice", null, null, null, false).invite();
        expect("terminated 3 404");
    }

    @Test
    public void outgoingCallRefreshesItsSessionAndHangsUp() throws Exception {
        register(300);
        sippRegister("bob", 5190);
        Process bob = sipp("uas_refresh", 5190, "bob");
        awaitListening(5190);
        CallSession session = call("bob");
        expect("progress 200");
        MediaDescription audio = session.getAudioMedia(true).get(0);
        assertEquals("PCMU 127.0.0.1:6190", audio.getCodecName() + " " + audio.getHost() + ":" + audio.getPort());
        // Gives the scenario 2.5 s for its session refresh before the hangup.
        Thread.sleep(2500);
        session.hangup(true);
        // In these tests reason 5 follows a hangup from alice's side and 4 a BYE from the far end.
        expect("terminated 5");
        assertSippPassed(bob);
    }

    @Test
    public void outgoingCallEndsByRemoteByeOrCancel() throws Exception {
        register(300);
        sippRegister("bob", 5190);
        Process bob = sipp("uas_remote_bye", 5190, "bob");
        awaitListening(5190);
        call("bob");
        expect("progress 200");
        expect("terminated 4");
        assertSippPassed(bob);

        bob = sipp("uas_cancel", 5190, "bob");
        awaitListening(5190);
        // Hanging up while the call only rings cancels it, which is also reported as 5.
        call("bob").hangup(true);
        expect("terminated 5");
        assertSippPassed(bob);
    }

    @Test
    public void incomingCallRingsAndIsAnsweredOrRejected() throws Exception {
        register(300);
        Process caller = sipp("uac_call", 5192, "alice");
        expect("incoming");
        calls.get(0).sendRinging();
        // After ringing and answering, the caller's BYE ends the call with 4.
        calls.get(0).answer();
        expect("terminated 4");
        assertSippPassed(caller);

        caller = sipp("uac_reject", 5192, "alice");
        expect("incoming");
        calls.get(1).sendRinging();
        // Rejecting with 486 ends the call with reason 6 and must drop the session from the
        // manager.
        calls.get(1).reject(486);
        expect("terminated 6");
        assertSippPassed(caller);
        assertFalse(manager.getSessions().contains(calls.get(1)));
    }

    @Test
    public void holdsResumesSendsDtmfAndIsTransferred() throws Exception {
        register(300);
        sippRegister("bob", 5190);
        sippRegister("carol", 5191);
        // "-key target carol" gives bob's scenario carol as the target it transfers to.
        Process bob = sipp("uas_incall", 5190, "bob", "-key", "target", "carol");
        Process carol = sipp("uas_remote_bye", 5191, "carol");
        awaitListening(5190);
        awaitListening(5191);
        CallSession session = call("bob");
        expect("progress 200");
        BlockingQueue<Boolean> modified = new LinkedBlockingQueue<Boolean>();
        // Each modify reports its success here; TRUE puts the call on hold, and FALSE resumes it.
        SignUpSession done = (s, success) -> modified.add(success);
        session.modify(Boolean.TRUE, null, done);
        assertEquals(Boolean.TRUE, modified.poll(10, TimeUnit.SECONDS));
        assertTrue("no media while held", session.getAudioMedia(true).isEmpty());
        session.modify(Boolean.FALSE, null, done);
        assertEquals(Boolean.TRUE, modified.poll(10, TimeUnit.SECONDS));
        assertFalse(session.getAudioMedia(true).isEmpty());
        // After the DTMF INFO, bob's scenario transfers the call, and the call to carol reports
        // 180 and 200.
        session.sendDtmfInfo('5');
        expect("progress 180");
        expect("progress 200");
        // the end of bob's call (5) and carol's BYE (4) come in either order
        List<String> ends = Arrays.asList(events.poll(10, TimeUnit.SECONDS), events.poll(10, TimeUnit.SECONDS));
        // Natural-order sorting puts "terminated 4" before "terminated 5" whatever the arrival
        // order; a null from a timed-out poll makes the sort throw.
        ends.sort(null);
        assertEquals(Arrays.asList("terminated 4", "terminated 5"), ends);
        assertSippPassed(bob);
        assertSippPassed(carol);
    }
}
