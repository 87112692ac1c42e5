package com.oblezo.android.pico.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A dialled number's action and rewritten number, as the calling screen asks LoginManager for them
 * once a login result is applied: 0 VoIP, 1 native GSM, 2 ask, 3 ask (local VoIP not allowed),
 * 4 refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CallPolicyTest {

    private static final String LOGIN = "{\"attributes\":{},"
            + "\"cc\":{\"nmr\":[{\"pattern\":\"0\\\\d+\",\"stripLength\":1,\"prefix\":\"+44\"}],"
            + "\"oml\":[\"1800\"],\"ovl\":[\"1700\"],\"sn\":[{\"sn\":\"100\",\"fn\":\"+1100\"}],"
            + "\"pm\":[{\"pattern\":\"$31#?*\",\"stripLength\":0,\"prefix\":\"#\"}],"
            + "\"ccp\":[\"+1*\"],\"ccpwl\":false,\"amocp\":true,\"ehncc\":true,\"evncc\":true,"
            + "\"hnp\":[\"WIFI\",\"ASK\"],\"vnp\":[\"GPRS\"]},"
            + "\"acc\":{\"cnmo\":{\"alvc\":false,\"ip\":\"44,972\",\"ka\":[]}}}";

    private Application app;

    @Before
    public void applyLogin() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        LoginManager.applyLoginResult(new BCombinedLoginResultWrapper(new JSONObject(LOGIN)));
    }

    private void network(int type, boolean roaming) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(roaming);
    }

    private static CallDecision decide(String number) {
        CallDecision decision = new CallDecision();
        LoginManager.getInstance().getCallPolicy(number, decision);
        return decision;
    }

    private static void assertDecision(int action, String number, String dialNumber, CallDecision decision) {
        assertEquals(action, decision.action);
        assertEquals(number, decision.number);
        assertEquals(dialNumber, decision.dialNumber);
    }

    @Test
    public void aDialledNumberIsRewrittenAndRoutedByNetwork() {
        network(ConnectivityManager.TYPE_WIFI, false);
        CallDecision decision = decide("07700");
        assertTrue(decision.modified);
        assertDecision(0, "+447700", "+447700", decision);

        // roaming on Wi-Fi that the visitor list lacks, with no ask: refused
        network(ConnectivityManager.TYPE_WIFI, true);
        assertDecision(4, "+447700", "+447700", decide("07700"));
        // roaming on listed mobile data: a local number asks as VoIP is not allowed locally
        network(ConnectivityManager.TYPE_MOBILE, true);
        assertDecision(3, "+447700", "+447700", decide("07700"));
        assertDecision(0, "+33123", "+33123", decide("+33123"));
    }

    @Test
    public void overridesCompletionListAndStarsDecideBeforeTheTransport() {
        network(ConnectivityManager.TYPE_MOBILE, false);
        assertEquals(1, decide("1800").action);
        assertEquals(0, decide("1700").action);
        // a short number's friendly name goes on through the black list: refused
        assertDecision(4, "+1100", null, decide("100"));
        // home mobile data is not listed, ask is: a foreign number asks
        assertDecision(2, "+33123", "+33123", decide("+33123"));
        // the manipulators see '*' as '$'; the number to dial gets its '*' back
        network(ConnectivityManager.TYPE_WIFI, false);
        assertDecision(0, "#$31#5", "#*31#5", decide("*31#5"));
    }

    @Test
    public void withoutTheClientConfigurationANumberIsDialledAsItIsOverVoip() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, false);
        BCombinedLoginResultWrapper login = new BCombinedLoginResultWrapper(new JSONObject("{\"attributes\":{}}"));
        LoginManager.applyLoginResult(login);
        assertDecision(0, "07700", null, decide("07700"));
        assertFalse(new CallPolicy(login).isMobileOverride("07700"));
    }
}
