/*
 * Builds each rule list straight from the client configuration of a parsed login result, and
 * checks how it rewrites or classifies numbers, without going through CallPolicy's decision. The
 * first test uses a full configuration. The second shows that missing lists and an absent
 * configuration match nothing, and that a malformed short-number entry ends its list early.
 */
package com.oblezo.android.pico.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BMobileOperator;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BSimplifiedBasicClientConfiguration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The call policy's lists and rules, built as CallPolicy builds them from a login result.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {

    /**
     * Configuration sits under "cc" and the operator under "acc.cnmo". The Java "\\\\d" becomes
     * "\\d" in the JSON and \d once parsed, so the national pattern is 0 followed by digits. "ip"
     * holds the local country codes as one comma-separated string.
     */
    private static final String LOGIN = "{\"attributes\":{},"
            + "\"cc\":{\"nmr\":[{\"pattern\":\"0\\\\d+\",\"stripLength\":1,\"prefix\":\"+44\"}],"
            + "\"oml\":[\"!!!1800\",\"1801\"],\"ovl\":[\"1700\"],"
            + "\"sn\":[{\"sn\":\"100\",\"fn\":\"+972100\"}],"
            + "\"pm\":[{\"pattern\":\"00*\",\"stripLength\":2,\"prefix\":\"+\"},"
            + "{\"pattern\":\"$31#?*\",\"stripLength\":0,\"prefix\":\"#\"}],"
            + "\"ccp\":[\"@+44\",\"0?7$\"],\"ccpwl\":true,\"ehncc\":true,"
            + "\"hnp\":[\"WIFI\",\"ASK\"],\"vnp\":[\"GPRS\"]},"
            + "\"acc\":{\"cnmo\":{\"alvc\":true,\"ip\":\"44,972\",\"ka\":[\"internet\"]}}}";

    @Test
    public void listsFromTheLoginResultRewriteAndClassifyNumbers() throws Exception {
        BCombinedLoginResultWrapper login = new BCombinedLoginResultWrapper(new JSONObject(LOGIN));
        BSimplifiedBasicClientConfiguration cc = login.getCc();

        // Only the count of parsed rules is checked here; their strip length and prefix are not
        // applied.
        NationalNumberRules national = new NationalNumberRules(cc.getNmr());
        assertEquals(1, national.rules.size());

        ShortNumberList shortNumbers = new ShortNumberList(cc.getSn());
        assertEquals("+972100", shortNumbers.getFriendlyName("100"));
        assertNull(shortNumbers.getFriendlyName("101"));

        // first match wins, whole number only; a '*' of the number comes as '$'
        PrefixManipulatorList manipulators = new PrefixManipulatorList(cc.getPm());
        // "0044123" matches "00*", loses 2 characters and gains "+", giving "+44123". "$31#5"
        // matches the second pattern and gains "#". "*31#5" and "044123" match neither pattern.
        assertEquals("+44123", manipulators.manipulate("0044123"));
        assertEquals("#$31#5", manipulators.manipulate("$31#5"));
        assertNull(manipulators.manipulate("*31#5"));
        assertNull(manipulators.manipulate("044123"));

        // A "!!!" in front makes an entry priority, and the entry still matches the number without
        // those marks. The plain "1801" is not priority.
        WhiteList mobile = new WhiteList(cc.getOml());
        assertTrue(mobile.containsEntry("1800"));
        assertTrue(mobile.isPriority("1800"));
        assertFalse(mobile.isPriority("1801"));
        assertFalse(new WhiteList(cc.getOvl()).containsEntry("1800"));

        // '@' makes a prefix pattern, '?' one character, '$' a literal '*'; found anywhere
        CallCompletionList completion = new CallCompletionList(cc.getCcp());
        assertTrue(cc.isCcpwl());
        // "+447700" starts with "+44". "9057*" contains "057*", which fits "0?7$". "0577" has a 7
        // where the '*' must be, and "+4" is too short for "+44".
        assertTrue(completion.isListed("+447700"));
        assertTrue(completion.isListed("9057*"));
        assertFalse(completion.isListed("0577"));
        assertFalse(completion.isListed("+4"));

        // As these lists show, WIFI reads as 0, GPRS as 1 and ASK as 3. The home list holds WIFI
        // and ASK; the visitor list holds only GPRS.
        TransportList home = new TransportList(cc.getHnp());
        assertTrue(home.isTransportInList(0));
        assertTrue(home.isTransportInList(3));
        assertFalse(home.isTransportInList(1));
        TransportList visitor = new TransportList(cc.getVnp());
        assertTrue(visitor.isTransportInList(1));
        assertFalse(visitor.isTransportInList(3));

        BMobileOperator operator = login.getAcc().getCnmo();
        assertTrue(operator.isAlvc());
        String[] local = operator.getIp().split(",");
        // A local code counts after "+" or "00": "+972" and "0044" match, but "04455" has only one
        // leading zero.
        assertTrue(CallCompletionList.matchesCountryCode("+9725", local));
        assertTrue(CallCompletionList.matchesCountryCode("00445", local));
        assertFalse(CallCompletionList.matchesCountryCode("04455", local));
    }

    @Test
    public void missingOrBrokenListsMatchNothing() throws Exception {
        // "cc" is present but empty, so every list below is built from a missing value.
        BCombinedLoginResultWrapper login = new BCombinedLoginResultWrapper(new JSONObject("{\"cc\":{}}"));
        BSimplifiedBasicClientConfiguration cc = login.getCc();
        // With no "cc" at all, getCc returns null.
        assertNull(new BCombinedLoginResultWrapper(new JSONObject("{}")).getCc());
        assertNull(new ShortNumberList(cc.getSn()).getFriendlyName("100"));
        assertNull(new PrefixManipulatorList(cc.getPm()).manipulate("0044"));
        assertFalse(new WhiteList(cc.getOml()).containsEntry("1800"));
        assertFalse(CallCompletionList.matchesCountryCode("+44", null));
        // an unset slot of a transport list reads as WIFI (0)
        assertTrue(new TransportList(cc.getHnp()).isTransportInList(0));
        // A list whose names include none for ASK doesn't report 3.
        assertFalse(new TransportList(Arrays.asList("THIRD_GENERATION", "LTE")).isTransportInList(3));

        // a map without its friendly name ends the list with the entries read so far
        HashMap first = new HashMap();
        first.put("sn", "100");
        first.put("fn", "police");
        HashMap broken = new HashMap();
        broken.put("sn", "101");
        HashMap last = new HashMap();
        last.put("sn", "102");
        last.put("fn", "fire");
        Set maps = new LinkedHashSet(Arrays.asList(first, broken, last));
        // The LinkedHashSet keeps insertion order, and that order decides where reading stops:
        // "100" is kept, and "102", which comes after the broken map, is not.
        ShortNumberList shortNumbers = new ShortNumberList(maps);
        assertEquals("police", shortNumbers.getFriendlyName("100"));
        assertNull(shortNumbers.getFriendlyName("102"));
    }
}
