package com.oblezo.android.pico.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.events.ConnectionStateListener;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.intentservice.ConnectivityService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.hostlynx.HostLynxServer;

/**
 * A remembered user registered with kamailio as dave over Wi-Fi moves to mobile data, which the
 * login's connection policy (user controlled) allows: the app registers again. It then loses the
 * network, goes offline, and registers again when Wi-Fi comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

    /** Makes info the active network, none when it isn't connected. */
    private static void activate(Application app, NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info.isConnected() ? info : null);
    }

    /** Sends the connectivity broadcast of the active network {@code info} and runs the service it starts. */
    private static void change(Application app, NetworkInfo info) {
        activate(app, info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", info));
        ShadowLooper.idleMainLooper();
        Intent work = shadowOf(app).getNextStartedService();
        while (work != null && !work.getComponent().getClassName().equals(ConnectivityService.class.getName())) {
            work = shadowOf(app).getNextStartedService();
        }
        if (info.isConnected()) {
            assertNotNull("EventsReceiver starts ConnectivityService", work);
            // the service as the host runs it
            Robolectric.buildIntentService(ConnectivityService.class, work).create().get().onHandleIntent(work);
        }
    }

    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
    }

    @Test
    public void changesOfNetworkThatThePolicyAllowsRegisterAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostLynxServer server = new HostLynxServer(8580, "127.0.0.1:5160");
        server.addCustomer("dave", "dave-pw", "dave-secret");
        server.setAttribute("connection.policy", "USER_CONTROLLED");
        server.start();
        try {
            activate(app, connected(ConnectivityManager.TYPE_WIFI));
            Screens.startRegistered(app);
            // the login states that kamailio's answers bring from now on
            List<Boolean> states = new CopyOnWriteArrayList<Boolean>();
            EventBus.register((ConnectionStateListener) () -> states.add(PhoneCommands.isLoggedIn()));
            change(app, connected(ConnectivityManager.TYPE_MOBILE));
            assertTrue("registered again on mobile data", Screens.await(() -> states.contains(true)));

            change(app, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, false));
            assertFalse("offline without a network", PhoneCommands.isLoggedIn());
            states.clear();
            change(app, connected(ConnectivityManager.TYPE_WIFI));
            assertTrue("registered again when the network is back", Screens.await(() -> states.contains(true)));
        } finally {
            server.stop();
        }
    }
}
