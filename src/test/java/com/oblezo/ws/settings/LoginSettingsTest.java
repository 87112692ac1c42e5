/*
 * Checks LoginSettings' static getters, which read the attributes of the login result held by
 * LoginManager. The login helper builds that result from a JSON fragment placed under
 * "attributes". The @After hook clears it, so each test starts with no login. The getters turn the
 * string attributes into typed values and fall back to defaults when an attribute is missing or
 * cannot be parsed.
 */
package com.oblezo.ws.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;
import com.oblezo.ws.settings.quality.CallQualitySettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginSettingsTest {

    @After
    public void noLogin() {
        LoginManager.setLoginResult(null);
    }

    /**
     * The argument is spliced into JSON text, so it must itself be a valid JSON object.
     */
    private static void login(String attributes) throws Exception {
        LoginManager.setLoginResult(new BCombinedLoginResultWrapper(
                new JSONObject("{\"attributes\":" + attributes + "}")));
    }

    @Test
    public void gettersReadTheAttributesOfTheLoginResult() throws Exception {
        // Every value is a string; the getters do the parsing into ints, booleans and arrays.
        login("{\"com.oblezo.xmpp.host\":\"127.0.0.1\",\"com.oblezo.xmpp.port\":\"5222\","
                + "\"com.oblezo.xmpp.tls.enabled\":\"TRUE\",\"sms.mobile.list\":\"050,052,\","
                + "\"call.quality.enabled\":\"true\",\"call.quality.interval\":\"30\","
                + "\"call.quality.treshold\":\"2\",\"call.quality.msg.interval\":\"60\","
                + "\"call.quality.packet.loss.level\":\"5,10,20\",\"com.upc.pcs.show.sip.errors\":\"TRUE\"}");

        assertEquals("127.0.0.1", LoginSettings.getXmppHost());
        assertEquals(5222, LoginSettings.getXmppPort());
        assertEquals(true, LoginSettings.isXmppTlsEnabled());
        // The trailing comma in "050,052," yields two entries, not an empty third one.
        assertArrayEquals(new String[] {"050", "052"}, LoginSettings.getSmsMobileList());
        assertEquals(false, LoginSettings.isShowSipErrors());
        CallQualitySettings quality = LoginSettings.getCallQualitySettings();
        assertEquals(true, quality.isEnabled());
        assertEquals(30, quality.getInterval());
        assertEquals(2, quality.getThreshold());
        assertEquals(60, quality.getMessageInterval());
        // The comma-separated levels become an int array in the same order.
        assertArrayEquals(new int[] {5, 10, 20}, quality.getPacketLossLevel());
    }

    @Test
    public void missingOrBadAttributesFallBack() throws Exception {
        // With no login result: host null, port -1, SRTP FALSE, watchdog 30.
        assertNull(LoginSettings.getXmppHost());
        assertEquals(-1, LoginSettings.getXmppPort());
        assertEquals(Boolean.FALSE, LoginSettings.isSrtpEnabled());
        assertEquals(30, LoginSettings.getWatchdogInterval());

        login("{\"com.oblezo.xmpp.port\":\"abc\",\"com.ixlator.application.client.watchdog.interval\":\"0\","
                + "\"conn.policy.default.setting\":\"-2\",\"call.quality.packet.loss.level\":\"5, 10\"}");
        // An unparsable port falls back to -1, the same as a missing one.
        assertEquals(-1, LoginSettings.getXmppPort());
        // An interval of 0 is not used; the default 30 comes back instead.
        assertEquals(30, LoginSettings.getWatchdogInterval());
        // A negative policy value such as -2 is returned as given, with no fallback.
        assertEquals(-2, LoginSettings.getConnPolicyDefault());
        // The spaces after the commas make the list unreadable, giving null rather than a partial
        // array.
        assertNull(LoginSettings.getCallQualitySettings().getPacketLossLevel());
        // srtp.enabled is missing, so the legacy mode decides
        assertNull(LoginSettings.isSrtpEnabled());
        // A legacy mode of "2" turns SRTP on; "0" leaves it undecided (null).
        login("{\"com.oblezo.srtp\":\"2\"}");
        assertEquals(Boolean.TRUE, LoginSettings.isSrtpEnabled());
        login("{\"com.oblezo.srtp\":\"0\"}");
        assertNull(LoginSettings.isSrtpEnabled());
    }
}
