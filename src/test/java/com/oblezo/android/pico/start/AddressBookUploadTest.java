/*
 * Runs an address-book upload round trip through the operator's login screen. The test seeds a
 * contacts provider, a local CMMS server and the prefs that an earlier sign-up leaves behind, then
 * opens the login screen three times. After each login it polls until the server's copy of the
 * book equals an expected list with one line per contact: the name, then its numbers in the order
 * they were added. Between logins the device book changes, so the server must follow adds, renames
 * and deletes, and the last deletions must also leave the app's ContactStore.
 */
package com.oblezo.android.pico.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import com.ixlator.android.cmms.CmmsApi;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.contacts.TestContactsProvider;
import com.oblezo.android.pico.contacts.ContactStore;
import com.oblezo.android.pico.contacts.ContactSyncer;
import com.oblezo.android.pico.language.LanguageFileStore;
import com.oblezo.android.pico.paltel.PaltelLoginActivity;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cmms.CmmsServer;

/**
 * A CMMS user whose address book may be uploaded logs in again (the operator's login screen, with the
 * session that the earlier sign-up stored): the CMMS stand-in then holds the address book, and after
 * changes on the device the next login's sync brings it level.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookUploadTest {

    @Test
    public void theAddressBookReachesTheCmmsServerAndFollowsItsChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        Screens.bindAudioEngine(app);
        // The permission is granted before the device id is set, because reading the id through
        // TelephonyManager needs READ_PHONE_STATE.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        TestContactsProvider book = TestContactsProvider.install();
        // Ann's two numbers are joined onto one expected line in the order they are added: "Ann
        // Lee +15550001 +15550011".
        long ann = book.addContact("Ann Lee", "device");
        book.addData(ann, Phone.CONTENT_ITEM_TYPE, "+15550001", Phone.TYPE_MOBILE);
        book.addData(ann, Phone.CONTENT_ITEM_TYPE, "+15550011", Phone.TYPE_WORK);
        long bob = book.addContact("Bob Stone", "device");
        book.addData(bob, Phone.CONTENT_ITEM_TYPE, "+15550002", Phone.TYPE_HOME);
        long carol = book.addContact("Carol King", "device");
        book.addData(carol, Phone.CONTENT_ITEM_TYPE, "+15550003", Phone.TYPE_WORK);

        File languages = Files.createTempDirectory("cmms").toFile();
        // The server serves language files from this directory, laid out as
        // domain/language-code.xml; the domain matches the one given to CmmsApi.initialize and
        // stored under UPC_DOMAIN.
        new File(languages, "example.ch").mkdir();
        File strings = new File(languages, "example.ch/" + LanguageFileStore.getLanguageCode() + ".xml");
        Files.write(strings.toPath(), "<strings/>".getBytes());
        strings.setLastModified(0); // the version that the app holds: not fetched again
        CmmsServer server = new CmmsServer(8090, languages);
        server.start();
        try {
            // what the earlier sign-up and start stored: the CMMS account, the push token, the imported address book
            CmmsApi.initialize(app, new String[] {server.baseUrl()}, "Paltel", "en", 5000, 5000, 1, "pico", "1.0",
                    "15", false, false, "example.ch");
            // startSignUp must run first, because it stores the requestId in the CMMSAPI prefs;
            // the server maps that id to the validation code that signup needs, and reading it
            // earlier would give null.
            CmmsApi.startSignUp("41790000001", "41790000001", "CH", "en", false, null, "secret");
            CmmsApi.signup(server.validationCode(
                    app.getSharedPreferences("CMMSAPI", Context.MODE_PRIVATE).getString("requestId", null)));
            // The same token, reg-1, goes into the push library's prefs and the app's own pref, so
            // both places agree on it.
            app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("regId", "reg-1").commit();
            Prefs.setString(PrefKey.PALTEL_PUSH_TOKEN, "reg-1");
            Prefs.setString(PrefKey.UPC_DOMAIN, "example.ch");
            Prefs.setBoolean(PrefKey.CMMS_LOGGED_IN, true);
            Prefs.setBoolean(PrefKey.FACEBOOK_FIST_LOGIN, false);
            Prefs.setBoolean(PrefKey.PALTEL_CLEAR_ADDRESSBOOK, true);
            Prefs.setBoolean(PrefKey.PALTEL_ALLOW_ADDRESSBOOK, true);
            // The sync imports the device contacts into the app before the first login, as the
            // app's start would.
            new ContactSyncer().startSync();

            // The upload runs after the login screen hands over to its next screen and is not
            // immediate, so each check below waits with Screens.await.
            Screens.openNext(Screens.open(new Intent(app, PaltelLoginActivity.class)));
            // The user name is read only after the login, because the server keys its stored book
            // by it.
            String user = CmmsApi.getUserName();
            List<String> expected = List.of("Ann Lee +15550001 +15550011", "Bob Stone +15550002", "Carol King +15550003");
            // The message shows what the server holds if the wait runs out.
            assertTrue(String.valueOf(server.addressBook(user)), Screens.await(() -> server.addressBook(user).equals(expected)));

            // on the device: Dan added, Bob renamed, Ann deleted; the app's own sync (its start, the
            // contact observer) sees it, then the next login
            long dan = book.addContact("Dan Moss", "device");
            book.addData(dan, Phone.CONTENT_ITEM_TYPE, "+15550004", Phone.TYPE_HOME);
            ContentValues rename = new ContentValues();
            rename.put("display_name", "Bob Stone-Lee");
            book.update(ContactsContract.Contacts.CONTENT_URI, rename, "_id = ?", new String[] {String.valueOf(bob)});
            book.touch(bob);
            // The delete selects Ann's raw contacts by contact_id, so she leaves the book
            // completely and drops out of the expected list.
            book.delete(ContactsContract.RawContacts.CONTENT_URI, "contact_id = ?", new String[] {String.valueOf(ann)});
            new ContactSyncer().startSync();
            Screens.openNext(Screens.open(new Intent(app, PaltelLoginActivity.class)));
            // This list is the one expected after the edits: Bob under his new name, Carol
            // unchanged and Dan added.
            List<String> level = List.of("Bob Stone-Lee +15550002", "Carol King +15550003", "Dan Moss +15550004");
            assertTrue(String.valueOf(server.addressBook(user)), Screens.await(() -> server.addressBook(user).equals(level)));

            // Carol and Dan deleted together, which the next login's own sync finds; both leave the
            // app's own contacts too
            book.delete(ContactsContract.RawContacts.CONTENT_URI, "contact_id = ?", new String[] {String.valueOf(carol)});
            book.delete(ContactsContract.RawContacts.CONTENT_URI, "contact_id = ?", new String[] {String.valueOf(dan)});
            // No startSync runs before this login, unlike the step before, so only the login's own
            // sync can find that Carol and Dan were deleted.
            Screens.openNext(Screens.open(new Intent(app, PaltelLoginActivity.class)));
            List<String> left = List.of("Bob Stone-Lee +15550002");
            assertTrue(String.valueOf(server.addressBook(user)), Screens.await(() -> server.addressBook(user).equals(left)));
            ContactStore store = ContactStore.getInstance();
            // The lookups use the device contact ids; null for both shows that the app's store
            // dropped them too.
            assertTrue("Carol and Dan removed", Screens.await(() -> store.getDisplayName(carol) == null && store.getDisplayName(dan) == null));
        } finally {
            // The server is stopped in finally, so its port is freed even when an assertion fails.
            server.stop();
        }
    }
}
