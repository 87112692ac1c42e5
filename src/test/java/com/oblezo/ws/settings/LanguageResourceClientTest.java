/*
 * Runs LanguageResourceClient's static calls against an in-process HostLynxServer that each test
 * seeds and starts afresh, so the customers, attributes, calls and language files put on the
 * server are all the client sees. The tests check three things. Wrong logins fail with distinct
 * reasons, and a good login makes the combined login result readable. Deactivation blocks SMS
 * until reactivation. A language file comes back only when the server holds a higher version.
 */
package com.oblezo.ws.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblezo.android.infra.AppContext;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BAuthenticateResultWrapper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.OperationFailureReasons;
import com.oblezo.ws.hostlynx.services.integration.client.v2.CallInfoDetails;
import com.oblezo.ws.hostlynx.services.integration.client.v2.ClientLanguageResourceResultWrapper;
import com.oblezo.ws.hostlynx.services.integration.client.v2.LanguageResourceFailureReason;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.hostlynx.HostLynxServer;

/**
 * The HostLynx web-service jobs through LanguageResourceClient against the stand-in server, on the
 * address of the hostlynx_url setting (127.0.0.1:8580).
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageResourceClientTest {

    /**
     * Rebuilt for every test, so recorded SMS and added calls never carry over between tests.
     */
    private HostLynxServer server;

    @Before
    public void startServer() throws Exception {
        // The order matters: the app context is set up first, and the server is listening before
        // initClient runs.
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        server = new HostLynxServer(8580, "127.0.0.1:5160");
        // The customer has a login password and a separate secret, which authentication hands back
        // as the credentials' password.
        server.addCustomer("alice", "alice-pw", "alice-secret");
        server.setAttribute("com.oblezo.xmpp.domain", "chat.example");
        server.start();
        LanguageResourceClient.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginGivesTheAccountAndTheLoginResult() {
        // A wrong password for a known customer and an unknown customer give different reasons, so
        // callers can tell the two cases apart.
        BAuthenticateResultWrapper wrong = LanguageResourceClient.authenticate("alice", "guess");
        assertEquals(OperationFailureReasons.AUTHORIZATION_REQUIRED, wrong.getFailureReason());
        assertEquals(OperationFailureReasons.USER_DOES_NOT_EXIST,
                LanguageResourceClient.authenticate("bob", "x").getFailureReason());

        // On success the credentials carry the secret, not the login password, plus the incoming
        // host the server was constructed with.
        BAuthenticateResultWrapper auth = LanguageResourceClient.authenticate("alice", "alice-pw");
        assertEquals(OperationFailureReasons.NONE, auth.getFailureReason());
        assertEquals("alice-secret", auth.getCredentials().getPassword());
        assertEquals("127.0.0.1:5160", auth.getCredentials().getIncomingHost());
        // Readable only after a successful authenticate; it carries the attributes that were set
        // on the server.
        BCombinedLoginResultWrapper result = LanguageResourceClient.getCombinedLoginResult();
        assertEquals(OperationFailureReasons.NONE, result.getFr());
        assertEquals("chat.example", result.getAttribute("com.oblezo.xmpp.domain"));

        // the session's token is the device's key for the next login
        assertEquals(OperationFailureReasons.NONE,
                LanguageResourceClient.authenticate("alice", auth.getToken()).getFailureReason());
    }

    @Test
    public void customerServiceSmsAndCalls() throws Exception {
        // Without an earlier authenticate the result is null, and the reason is kept for
        // getLastFailure instead.
        assertNull(LanguageResourceClient.getCombinedLoginResult());
        assertEquals(OperationFailureReasons.AUTHORIZATION_REQUIRED,
                LanguageResourceClient.getLastFailure().getFailureReason());

        String customer = LanguageResourceClient.authenticate("alice", "alice-pw").getCustomerId();
        assertEquals(OperationFailureReasons.NONE,
                LanguageResourceClient.deactivateService(customer).getFailureReason());
        // Deactivation succeeds as a call and shows up in the next login result's reason.
        assertEquals(OperationFailureReasons.SERVICE_DEACTIVATED, LanguageResourceClient.getCombinedLoginResult().getFr());
        // While the service is deactivated, sendSms gives null rather than a result.
        assertNull(LanguageResourceClient.sendSms("hi", "+15550001"));
        LanguageResourceClient.reactivateService(customer);
        assertNotNull(LanguageResourceClient.sendSms("hi", "+15550001"));
        // The server records each SMS it receives, in order, so the first entry is this message.
        assertEquals("+15550001", server.sentSms.get(0).getString("destination"));

        server.addCall("device-1", "+15550002", "call-7");
        CallInfoDetails call = (CallInfoDetails) LanguageResourceClient
                .getCallInfo(RuntimeEnvironment.getApplication(), "device-1", "alice").getCallInfo().get(0);
        assertEquals("call-7", call.getCallId());
        // A null context yields an empty list even though the server holds a call for this device.
        assertTrue(LanguageResourceClient.getCallInfo(null, "device-1", "alice").getCallInfo().isEmpty());

        // Uninstalling drops the session, so the login result is null again, as before any login.
        LanguageResourceClient.uninstallService();
        assertNull(LanguageResourceClient.getCombinedLoginResult());
    }

    @Test
    public void languageFileOnlyWhenNewer() {
        // The server holds version 3. Asking with "2" returns the file, since 3 > 2. Asking with
        // "3" gets NOT_MODIFIED, since 3 is not newer.
        server.setLanguageFile("upc.ch", "de", 3, "<resources><string name=\"ok\">Gut</string></resources>");
        ClientLanguageResourceResultWrapper newer = LanguageResourceClient.fetchLanguageResource("upc.ch", "de",
                "Android", "2", "languages");
        assertEquals(LanguageResourceFailureReason.NONE, newer.getFailureReason());
        // The version comes back as a string, not a number.
        assertEquals("3", newer.getLanguageVerion());
        assertEquals("<resources><string name=\"ok\">Gut</string></resources>", newer.getLanguageFile());
        assertEquals(LanguageResourceFailureReason.NOT_MODIFIED, LanguageResourceClient
                .fetchLanguageResource("upc.ch", "de", "Android", "3", "languages").getFailureReason());
        // With no file on the server for this language, the reason is anything but NONE; the test
        // does not pin which one.
        assertFalse(LanguageResourceClient.fetchLanguageResource("upc.ch", "fr", "Android", "0", "languages")
                .getFailureReason() == LanguageResourceFailureReason.NONE);
    }
}
