/*
 * Starts the push client as the app does, through CmpnsServiceManager binding to a CmpnsService
 * created by Robolectric, hands it a configuration that points at a CmpnsServer, then drives it
 * through alarms, broadcasts and connectivity changes. Each test waits, by polling with await, for
 * the server's record of the device (logins, keep-alives, queued pushes, app state) and for the
 * broadcasts the client sends. Statics of the client are reset before each test and the push
 * connection is closed after it. The push socket's keep-alive alarm must run at the interval the
 * server was built with: 30 seconds, which connect checks as 30000 ms.
 */
package com.ixlator.android.cmpnsclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixlator.android.cmpnsclient.CmpnsPreferences;
import com.ixlator.android.cmpnsclient.data.LoginResponse;
import com.ixlator.android.cmpnsclient.data.MissedCall;
import com.oblezo.android.pico.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.cmpns.CmpnsServer;

/**
 * The push client against the CMPNS stand-in on 127.0.0.1, started as the app starts it: through
 * CmpnsServiceManager and the service's binder.
 */
@RunWith(RobolectricTestRunner.class)
public class CmpnsPushServiceTest {

    private Application app;
    private CmpnsServer server;
    private CmpnsApi api;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        // The server gets the same key, certificate and password resources that the client reads;
        // its last argument is the keep-alive interval that login returns as 30.
        server = new CmpnsServer("127.0.0.1", app.getString(R.string.cmpns_aes_key),
                app.getResources().openRawResource(R.raw.cmpns_certificate),
                app.getString(R.string.cmpns_certificate_password), 30);
        server.start(0, 0);
        // what one test leaves in the client's statics must not reach the next
        CmpnsServiceManager.service = null;
        PushMessageHandler.instance = null;
        CmpnsAlarmAndLocks.running = false;
        MissedCallSync.timerActive = false;

        // Binding is served by this instance's binder, so startCmpnsServices connects to it;
        // idling the main looper delivers the connection before getService is read.
        CmpnsService service = Robolectric.buildService(CmpnsService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CmpnsService.class),
                service.onBind(new Intent(app, CmpnsService.class)));
        CmpnsServiceManager.startCmpnsServices(app);
        shadowOf(Looper.getMainLooper()).idle();
        api = CmpnsServiceManager.getService();

        List<CmpnsAddress> addresses = new ArrayList<CmpnsAddress>();
        addresses.add(new CmpnsAddress("127.0.0.1", server.httpPort()));
        // The configuration's only address is the server's HTTP port.
        C2DMServiceConfiguration configuration = new C2DMServiceConfiguration("en", 1, 0, 0, "OS_2_2_AND_UP", "pico", addresses,
                app.getString(R.string.cmpns_certificate_password), R.raw.cmpns_certificate, "sender",
                "UNLOCK", "UNLOCK", 60, 1, Log.DEBUG, false, false);
        // as the app hands it: setConfiguration when the push service starts, updateConfiguration on restart
        api.setConfiguration(configuration);
        api.updateConfiguration(configuration);
    }

    @After
    public void tearDown() throws Exception {
        // The handler's connection is closed before the server stops, so no socket of one test
        // outlives it.
        if (PushMessageHandler.instance != null) {
            PushMessageHandler.instance.closeConnection();
        }
        server.stop();
    }

    @Test
    public void joinerAndSocialJoinerMessagesAreTold() throws Exception {
        // Each message type string must map to its joiner notification type.
        assertEquals("CMPNS_NEW_JOINER_NOTIFICATION", new CmpnsMessage("{\"type\":\"c.a.n.n.j\"}").getNotificationType());
        assertEquals("CMPNS_NEW_SOCIAL_JOINER_NOTIFICATION",
                new CmpnsMessage("{\"type\":\"c.a.n.n.j.s\"}").getNotificationType());
    }

    @Test
    public void serviceLogsInOnThePushSocketAndKeepAlivesAreAnswered() throws Exception {
        final String token = api.getToken();
        // The token is handed out by the service with the "POP-" prefix before any login.
        assertTrue(token.startsWith("POP-"));
        connect(token, 1);

        // each keep-alive check passes only if the server's "{}" came back since the last one
        for (int i = 1; i <= 2; i++) {
            // Each alarm sends one keep-alive, and the wait holds until the server has counted
            // exactly i of them.
            fireAlarm();
            final int count = i;
            await(() -> server.device(token).socketKeepAlives == count);
            // The pause lets the server's answer reach the client before the next alarm's check,
            // which needs it.
            Thread.sleep(1500);
        }
        // After both checks the handler is still there and the device still connected, so neither
        // check dropped the connection.
        assertNotNull(PushMessageHandler.instance);
        assertTrue(server.device(token).connected());
    }

    @Test
    public void tokenBroadcastLeadsToLoginAndPushesArriveAsBroadcasts() throws Exception {
        Intent tokenIntent = broadcast("com.ixlator.android.cmpns.action.TOKEN");
        // The token broadcast is read from the broadcasts already sent during setup.
        assertEquals("token_ready", tokenIntent.getStringExtra("type"));
        final String token = tokenIntent.getStringExtra("token");

        LoginResponse login = api.login("pico", "15", token, "1001", "1001", "secret", "example.org", "127.0.0.1", 5090, "TLS");
        assertTrue(login.isSuccessful());
        // The keep-alive interval in the login answer is the 30 the server was built with.
        assertEquals(30, login.getKeepAliveInterval());
        assertEquals("1001", server.device(token).sipUsername);

        // a push queued before the device is on the socket arrives when it logs in
        final String messageId = server.push(token, "c.a.n.c", "hello", "messageType", "c.a.n.c", "header", "Hi");
        connect(token, 1);
        Intent start = await(() -> broadcast("com.ixlator.android.cmpns.action.START"));
        CmpnsMessage message = new CmpnsMessage(start.getStringExtra("message"));
        assertEquals(messageId, message.getMessageId());
        assertEquals("Hi", message.getAttribute("header"));
        // The queue empties once the client's delivery is recorded.
        await(() -> server.device(token).queued() == 0);

        // a missed-call push: its notice arrives, and the sync that it starts brings the call
        MissedCallSync.setCPMSParameters(app, "1001", 0);
        // Clearing drops the earlier START broadcast, which broadcast() would otherwise find
        // first.
        shadowOf(app).clearBroadcastIntents();
        server.missedCall(token, "+15550100", "call-7");
        message = new CmpnsMessage(await(() -> broadcast("com.ixlator.android.cmpns.action.START")).getStringExtra("message"));
        assertEquals("c.a.n.m.c", message.getAttribute("messageType"));
        // The sync the missed-call push started is run here; its result arrives as a MISSED_CALL
        // broadcast.
        MissedCallSync.checkMissedCallSync(app);
        MissedCall call = missedCall();
        assertEquals("+15550100", call.getCaller());
        assertEquals("call-7", call.getCallId());
    }

    @Test
    public void appClosedAndKeepAliveGoOverRestAndMissedCallsWaitOutTheGap() throws Exception {
        final String token = api.getToken();
        api.login("pico", "15", token, "1001", "1001", "secret", "example.org", "127.0.0.1", 5090, "TLS");
        api.onRemoteEvent(token, "1001", "example.org");
        // The server marks the app closed on the remote event and open again when it is cleared;
        // the clearing also counted one keep-alive sent over REST.
        assertFalse(server.device(token).appOpen);
        api.onRemoteEventCleared(token, "1001", "example.org");
        assertTrue(server.device(token).appOpen);
        assertEquals(1, server.device(token).restKeepAlives);

        server.missedCall(token, "+15550101", "call-8");
        // With the last argument 2, the first check still syncs at once and brings call-8, and
        // records the sync time that the next check measures its gap from.
        MissedCallSync.setCPMSParameters(app, "1001", 2);
        MissedCallSync.checkMissedCallSync(app);
        assertEquals("call-8", missedCall().getCallId());
        final CmpnsPreferences preferences = new CmpnsPreferences(app);
        await(() -> preferences.getLastMissedCallSync() > 0);

        // inside the gap a check only arms the timer; the call missed meanwhile comes when it ends
        shadowOf(app).clearBroadcastIntents();
        server.missedCall(token, "+15550102", "call-9");
        // This check falls inside the gap, so it only arms the timer and no broadcast comes yet;
        // missedCall() waits up to ten seconds for the broadcast the timer sends when it ends.
        MissedCallSync.checkMissedCallSync(app);
        assertTrue(MissedCallSync.timerActive);
        assertNull(broadcast("com.ixlator.android.cmpns.action.MISSED_CALL"));
        assertEquals("+15550102", missedCall().getCaller());
    }

    @Test
    public void connectivityLossClosesThePushSocketAndItsReturnReconnects() throws Exception {
        final String token = api.getToken();
        connect(token, 1);
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Losing the network must close the socket, stop the alarm loop and leave no alarm
        // scheduled.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        connectivityChanged();
        await(() -> PushMessageHandler.instance == null && !CmpnsAlarmAndLocks.running && !server.device(token).connected());
        assertNull(alarms().peekNextScheduledAlarm());

        // With the network back, the client logs in on the socket a second time, hence 2 logins.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        connectivityChanged();
        connect(token, 2);
    }

    /** The system's broadcast, through the receiver and the intent service it starts. */
    private void connectivityChanged() {
        // The receiver only starts the intent service; Robolectric records started services rather
        // than running them, so the loop runs the connectivity service's intent by hand and drops
        // the others.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(CmpnsConnectivityIntentService.class.getName())) {
                Robolectric.buildIntentService(CmpnsConnectivityIntentService.class, started).create().handleIntent();
            }
        }
    }

    private MissedCall missedCall() throws Exception {
        Intent intent = await(() -> broadcast("com.ixlator.android.cmpns.action.MISSED_CALL"));
        // The broadcast's "data" extra is a list; the first missed call in it is returned.
        return (MissedCall) ((ArrayList<?>) intent.getSerializableExtra("data")).get(0);
    }

    private void connect(final String token, final int logins) throws Exception {
        // The alarm starts the connection; the wait holds until the server has counted the
        // expected number of socket logins and the handler exists.
        fireAlarm();
        await(() -> server.device(token) != null && server.device(token).socketLogins == logins
                && PushMessageHandler.instance != null);
        // after the login the keep-alive alarm runs at the server's interval
        await(() -> {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
            return alarm != null && alarm.getIntervalMs() == 30000;
        });
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private void fireAlarm() throws Exception {
        // Sends the next scheduled alarm's intent, which needs an alarm to be scheduled; with
        // none, the peek gives null and the call fails.
        alarms().peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent broadcast(String action) {
        // Looks through a copy, so broadcasts sent while it loops don't disturb the loop; the
        // first match in the list is returned, which is why tests clear the list before waiting
        // for a new one.
        for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static <T> T await(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            T result = condition.call();
            // A condition is met when it returns anything but null or false, so lambdas can return
            // a Boolean or the object they wait for, such as an Intent; polling runs every 50 ms
            // for up to 10 seconds, then fails the test.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
