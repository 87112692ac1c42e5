/*
 * Checks the JSON that push messages are written as. A registration message's string form parses
 * back to the same object that toJson gives, and its token and port read back with their types.
 * Two keep-alive messages are written as one array, each item carrying its type tag, and an empty
 * list is written as "[]".
 */
package com.ixlator.android.cmpnsclient.service;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixlator.android.cmpnsclient.data.JsonBase;
import com.ixlator.android.cmpnsclient.data.KeepAliveMessage;

@RunWith(RobolectricTestRunner.class)
public class PushMessageJsonTest {

    @Test
    public void registrationIsWrittenAsTheJsonThatTheServerReads() throws Exception {
        RegistrationMessage message = new RegistrationMessage("pico", "15", "tok/en", "1001", "auth",
                "secret", "example.org", "sip.example.org", 5090, "TLS");

        String text = message.toJsonString();
        JSONObject parsed = new JSONObject(text);

        assertEquals(message.toJson().toString(), parsed.toString());
        assertEquals("tok/en", parsed.getString("token"));
        assertEquals(5090, parsed.getInt("sipSoftswitchPort"));
        // The written text carries the slash escaped as \/, while the parsed token above still
        // reads tok/en.
        assertEquals(true, text.contains("tok\\/en"));
    }

    @Test
    public void keepAlivesGoOutAsOneArray() throws Exception {
        String text = JsonBase.toJsonArray(Arrays.asList(new KeepAliveMessage("d1"), new KeepAliveMessage("d2")));

        JSONArray array = new JSONArray(text);
        assertEquals(2, array.length());
        assertEquals("ka", array.getJSONObject(0).getString("@type"));
        assertEquals("d2", array.getJSONObject(1).getString("deviceRegistrationId"));
        // An empty list gives an empty array, not null and not an empty string.
        assertEquals("[]", JsonBase.toJsonArray(Arrays.asList()));
    }
}
