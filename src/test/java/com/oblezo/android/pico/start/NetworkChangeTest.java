package com.oblezo.android.pico.start;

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
 * login's connection policy (user controlled) allows: the app registers again.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

    private static NetworkInfo network(Application app, int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        return info;
    }

    @Test
    public void aChangeToMobileDataThatThePolicyAllowsRegistersAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostLynxServer server = new HostLynxServer(8580, "127.0.0.1:5160");
        server.addCustomer("dave", "dave-pw", "dave-secret");
        server.setAttribute("connection.policy", "USER_CONTROLLED");
        server.start();
        try {
            network(app, ConnectivityManager.TYPE_WIFI);
            Screens.startRegistered(app);
            // the login states that kamailio's answers bring from now on
            List<Boolean> states = new CopyOnWriteArrayList<Boolean>();
            EventBus.register((ConnectionStateListener) () -> states.add(PhoneCommands.isLoggedIn()));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra("networkInfo", network(app, ConnectivityManager.TYPE_MOBILE)));
            ShadowLooper.idleMainLooper();
            Intent work = shadowOf(app).getNextStartedService();
            while (work != null && !work.getComponent().getClassName().equals(ConnectivityService.class.getName())) {
                work = shadowOf(app).getNextStartedService();
            }
            assertNotNull("EventsReceiver starts ConnectivityService", work);
            // the service as the host runs it
            Robolectric.buildIntentService(ConnectivityService.class, work).create().get().onHandleIntent(work);
            assertTrue("registered again", Screens.await(() -> states.contains(true)));
        } finally {
            server.stop();
        }
    }
}
