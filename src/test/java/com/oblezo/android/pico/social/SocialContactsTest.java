/*
 * Runs the social contact sync against a CMMS server started from a temporary directory. Three
 * numbers sign up and connect the same social network, one device contact carries the second
 * number, and the app's own token is the third number's. Importing device contacts through
 * ContactSyncer starts NativeContactChecker, whose end is awaited by idling the main looper and
 * sleeping until its listener sets a flag. The sync yields two social records, one linked to the
 * device contact and one named by its number, and a second sync drops a record that the server
 * does not return.
 */
package com.oblezo.android.pico.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import com.ixlator.android.cmms.CmmsApi;
import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.engine.xmpp.store.ChatStore;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.contacts.TestContactsProvider;
import com.oblezo.android.pico.contacts.ContactStore;
import com.oblezo.android.pico.contacts.ContactSyncer;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.PrefsStore;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cmms.CmmsServer;

@RunWith(RobolectricTestRunner.class)
public class SocialContactsTest {

    private Application app;
    /**
     * Started in the test and read by signUpAndConnect for its base URL and validation codes.
     */
    private CmmsServer server;

    /** Signs the number up on the CMMS stand-in and connects it to the network. */
    private void signUpAndConnect(String number) throws Exception {
        // The API is initialized again for each number, with the server's base URL; the number and
        // the example.ch domain here become the jids checked later.
        CmmsApi.initialize(app, new String[] { server.baseUrl() }, "Paltel", "en", 5000, 5000, 1, "pico", "1.0",
                number, false, false, "example.ch");
        CmmsApi.startSignUp(number, number, "CH", "en", false, null, "secret");
        // startSignUp leaves its request id in the CMMSAPI preferences, and the server's
        // validation code for that request completes the signup.
        String requestId = app.getSharedPreferences("CMMSAPI", Context.MODE_PRIVATE).getString("requestId", null);
        CmmsApi.signup(server.validationCode(requestId));
        // Each number's token is token-<number>, so the FACEBOOK_TOKEN set below matches the last
        // signed-up number.
        CmmsApi.connectSocialNetwork("facebook", "token-" + number);
    }

    @Test
    public void socialContactsAreStoredAndLinkedToDeviceContacts() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        // The permission and a device id let the API read a device id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Port 0 lets the server take a free port, and baseUrl reports it.
        server = new CmmsServer(0, Files.createTempDirectory("cmms").toFile());
        server.start();
        try {
            signUpAndConnect("41790000002");
            signUpAndConnect("41790000003");
            // 41790000001 signs up last and its token becomes FACEBOOK_TOKEN below, so it is the
            // own account, and the other two numbers are the contacts the sync finds.
            signUpAndConnect("41790000001");

            TestContactsProvider provider = TestContactsProvider.install();
            // One device contact with a mobile phone row for 41790000002, the number that must be
            // linked to it.
            long friend = provider.addContact("Dora", "dora@example.org");
            provider.addData(friend, Phone.CONTENT_ITEM_TYPE, "41790000002", Phone.TYPE_MOBILE);
            PrefsStore.putString(PrefKey.FACEBOOK_TOKEN.name(), "token-41790000001");
            // A one-element array, so the anonymous listener can set it.
            final boolean[] finished = { false };
            NativeContactChecker.getInstance().addListener(new SocialListener() {
                public void onFinished() {
                    finished[0] = true;
                }
            });

            // the first import starts the social sync
            new ContactSyncer().syncContacts(null);
            // Idling runs what was posted to the main thread and the sleep gives other work time;
            // after 500 rounds of 10 ms, about 5 seconds, the loop gives up and the assert fails.
            for (int i = 0; i < 500 && !finished[0]; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(finished[0]);

            // Two records: the own number is not among them.
            assertEquals(2, ContactRecordStore.getInstance().getAll().size());
            assertEquals("41790000003@example.ch", ContactRecordStore.getInstance().getRecord("41790000003").jid);
            // The device contact now maps to the social jid, the number at example.ch.
            assertEquals("41790000002@example.ch", ContactStore.getInstance().getJid(friend));
            Contact linked = ChatStore.getInstance().getContactByJid("41790000002@example.ch");
            // The linked chat contact takes the device contact's name.
            assertEquals("Dora", linked.displayName);
            assertEquals(-54321L, linked.info.nativeId);
            Contact unlinked = ChatStore.getInstance().getContactByJid("41790000003@example.ch");
            // With no device contact, the name falls back to the number and contactId is the
            // record's localId.
            assertEquals("41790000003", unlinked.displayName);
            assertEquals(ContactRecordStore.getInstance().getRecord("41790000003").localId, unlinked.info.contactId);

            // a record the network no longer gives is dropped at the next sync, the others stay
            ContactRecordStore.getInstance().saveRecord(new ContactRecord("gone", null, null, "Gone", null, null,
                    null, "facebook", "x", null, null, null, "41790000009", "gone@example.ch", 0, 0));
            finished[0] = false;
            // Runs the social sync alone, without importing device contacts again.
            NativeContactChecker.sync();
            for (int i = 0; i < 500 && !finished[0]; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Still two records: "gone" is dropped and the synced ones stay.
            assertEquals(2, ContactRecordStore.getInstance().getAll().size());
            assertNull(ContactRecordStore.getInstance().getRecord("gone"));
        } finally {
            // Stopped in finally, so a failed assertion still shuts the server down.
            server.stop();
        }
    }
}
