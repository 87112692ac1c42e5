/*
 * Covers CallNameTable and PaltelSmsSender together. Messages are stored as CmmsClient records,
 * and sends go to a locally run CmmsServer once CmmsApi is initialized and a user is signed up.
 * Sign-up needs the phone-state permission and a device id. Its validation code is fetched from
 * the server by the request id that CmmsApi keeps in its "CMMSAPI" preferences. The second test
 * checks that listeners hear save only while registered, and how the table groups messages per
 * number.
 */
package com.oblezo.android.pico.paltel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixlator.android.cmms.CmmsApi;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.contacts.CallNameTable;
import com.oblezo.android.pico.contacts.CmmsClient;
import com.oblezo.android.pico.contacts.SmsListener;

import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cmms.CmmsServer;

/**
 * The SMS messages as the send tasks handle them: stored in CallNameTable, sent through the CMMS
 * stand-in by PaltelSmsSender, shown as conversations.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsSendTest {

    /**
     * Stores an outgoing, read message, as the second test's check of those flags shows, and
     * returns the id the table assigns.
     */
    private static long store(String number, long time, String text) {
        return CallNameTable.getInstance().addMessage(new CmmsClient(number, time, true, true, text));
    }

    @Test
    public void aStoredMessageIsSentAsTheSignedUpUserAndFailsWithoutTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Port 0 and a temporary directory for the server's files; its base URL is read only after
        // start.
        CmmsServer server = new CmmsServer(0, Files.createTempDirectory("cmms").toFile());
        server.start();
        CmmsApi.initialize(app, new String[] {server.baseUrl()}, "Paltel", "en", 5000, 5000, 1, "pico", "1.0", "15",
                false, false, "example.ch");
        // signup has to follow startSignUp, because the validation code is looked up by the
        // request id that the sign-up start left in preferences.
        CmmsApi.startSignUp("41790000001", "41790000001", "CH", "en", false, null, "secret");
        CmmsApi.signup(server.validationCode(
                app.getSharedPreferences("CMMSAPI", Context.MODE_PRIVATE).getString("requestId", null)));

        long id = store("+41791234567", 1000L, "hello");
        // The server logs each SMS under the signed-up user's name as a {number, text} pair.
        assertTrue(PaltelSmsSender.sendSms("+41791234567", "hello", id));
        List<String[]> sent = server.sentSms(CmmsApi.getUserName());
        assertEquals(1, sent.size());
        assertArrayEquals(new String[] {"+41791234567", "hello"}, sent.get(0));

        // With the server stopped, the send returns false.
        server.stop();
        assertFalse(PaltelSmsSender.sendSms("+41791234567", "again", id));
    }

    @Test
    public void conversationsAreEachNumbersLastMessageAndSaveTellsTheListeners() {
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        // Two numbers; "111" has messages at times 1 and 3, so its latest one is "a2".
        store("111", 1L, "a1");
        store("222", 2L, "b1");
        store("111", 3L, "a2");
        final int[] heard = {0};
        SmsListener listener = new SmsListener() {
            @Override
            public void onSmsChanged() {
                heard[0]++;
            }
        };
        // One save while the listener is registered and one after it is removed, so the counter
        // must end at 1.
        CallNameTable.addListener(listener);
        CallNameTable.save();
        CallNameTable.removeListener(listener);
        CallNameTable.save();
        assertEquals(1, heard[0]);

        // getAll gives one entry per number, its latest message, newest first. getMessages gives
        // one number's messages oldest first.
        List all = CallNameTable.getInstance().getAll();
        assertEquals(2, all.size());
        assertEquals("a2", ((CmmsClient) all.get(0)).text);
        assertEquals("b1", ((CmmsClient) all.get(1)).text);
        List messages = CallNameTable.getInstance().getMessages("111");
        assertEquals("a1", ((CmmsClient) messages.get(0)).text);
        assertEquals("a2", ((CmmsClient) messages.get(1)).text);
        assertTrue(((CmmsClient) messages.get(1)).outgoing && ((CmmsClient) messages.get(1)).read);
    }
}
