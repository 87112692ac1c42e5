/*
 * Drives ContactSyncer twice against a TestContactsProvider: a full first import, then an
 * incremental pass after the device's contacts change. Each pass reports through the shared
 * SyncListener, which turns every callback into a line in the events list, so the test can assert
 * the exact order of added, modified and deleted callbacks ending with "finished". The results are
 * also checked in ContactStore, in the caller name stored in the call log, and in ContactIndex.
 */
package com.oblezo.android.pico.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.contacts.TestContactsProvider;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncerTest {

    /**
     * Holds one line per listener callback, in call order. It is cleared between the two passes,
     * so the second assertion sees only the incremental changes.
     */
    private final List<String> events = new ArrayList<String>();

    /**
     * Records each callback as "added", "modified" or "deleted" followed by the contact's name, or
     * as "finished" when a pass ends.
     */
    private final SyncListener listener = new SyncListener() {
        public void onContactAdded(ContactInfo contact) {
            events.add("added " + contact.name);
        }

        public void onContactModified(ContactInfo contact) {
            events.add("modified " + contact.name);
        }

        public void onContactDeleted(ContactInfo contact) {
            events.add("deleted " + contact.name);
        }

        public void onSyncFinished() {
            events.add("finished");
        }
    };

    /**
     * Collects the names of the contacts ContactStore holds, in the store's iteration order.
     */
    private static List<String> storedNames() {
        List<String> names = new ArrayList<String>();
        Iterator i = ContactStore.getInstance().getContacts(false).iterator();
        while (i.hasNext()) {
            names.add(((ContactInfo) i.next()).name);
        }
        return names;
    }

    /**
     * Returns the CONTACT_NAME of the first call-log row whose PHONE_NUMBER matches. The test
     * inserts such a row before syncing, so a row is expected to be there.
     */
    private static String callName(String number) {
        android.database.Cursor cursor = CallLogManager.getInstance().query(
                CallLogManager.appendCondition(new StringBuilder(), false, "PHONE_NUMBER", true, number), null,
                new String[] { "CONTACT_NAME" });
        cursor.moveToFirst();
        String name = cursor.getString(0);
        cursor.close();
        return name;
    }

    @Test
    public void aFullImportThenAddedChangedAndDeletedContactsAreSynced() {
        // The app context is set up before the provider is installed and before CallLogManager,
        // ContactStore or ContactSyncer are used.
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        TestContactsProvider provider = TestContactsProvider.install();
        // Two device contacts: the first has a mobile number and a work email, and the second has
        // only a home number.
        long ann = provider.addContact("Ann Lee", "ann@example.org");
        provider.addData(ann, Phone.CONTENT_ITEM_TYPE, "+15550001", Phone.TYPE_MOBILE);
        provider.addData(ann, Email.CONTENT_ITEM_TYPE, "ann@example.org", Email.TYPE_WORK);
        long bob = provider.addContact("Bob", "bob@example.org");
        provider.addData(bob, Phone.CONTENT_ITEM_TYPE, "+15550002", Phone.TYPE_HOME);
        // A missed call from the second contact's number, stored under its old name, so the test
        // can see whether the later rename reaches the call log.
        ContentValues call = new ContentValues();
        call.put("PHONE_NUMBER", "+15550002");
        call.put("CONTACT_NAME", "Bob");
        call.put("CALL_TYPE", "missed");
        CallLogManager.getInstance().insert(call);

        // The first pass reports each device contact as added, in provider order, and then
        // "finished".
        new ContactSyncer().syncContacts(listener);
        assertEquals(Arrays.asList("added Ann Lee", "added Bob", "finished"), events);
        // The second argument is the default for a missing key, so false means the sync wrote the
        // flag.
        assertFalse(PrefsStore.readBoolean(PrefKey.FIRST_SYNC_FLAG.name(), true));
        assertEquals(Arrays.asList("Ann Lee", "Bob"), storedNames());
        // The lookup uses a spaced form of the stored "+15550001", so the store must match the
        // formatted address to the plain one.
        ContactInfo stored = ContactStore.getInstance().getContactByAddress("+1 555 0001");
        assertEquals("Ann Lee", stored.name);
        assertEquals("ann@example.org", ((EmailItem) stored.getEmails().get(0)).email);

        // on the device: Carol added, Bob renamed, Ann deleted
        long carol = provider.addContact("Carol", "carol@example.org");
        provider.addData(carol, Phone.CONTENT_ITEM_TYPE, "+15550003", Phone.TYPE_WORK);
        ContentValues rename = new ContentValues();
        rename.put("display_name", "Bob Stone");
        // On the device side, the rename goes through the contacts table and the deletion through
        // the raw contacts of the first contact.
        provider.update(ContactsContract.Contacts.CONTENT_URI, rename, "_id = ?", new String[] { String.valueOf(bob) });
        provider.touch(bob);
        provider.delete(ContactsContract.RawContacts.CONTENT_URI, "contact_id = ?", new String[] { String.valueOf(ann) });
        events.clear();

        new ContactSyncer().syncContacts(listener);
        // The second pass reports modifications first, then additions, then deletions, and
        // "finished" last.
        assertEquals(Arrays.asList("modified Bob Stone", "added Carol", "deleted Ann Lee", "finished"), events);
        assertEquals(Arrays.asList("Bob Stone", "Carol"), storedNames());
        // The call-log row now carries the new name. ContactIndex returns -1 for the deleted
        // contact's number and the new contact's id for its own.
        assertEquals("Bob Stone", callName("+15550002"));
        assertEquals(-1L, ContactIndex.findContactId("+15550001"));
        assertEquals(carol, ContactIndex.findContactId("+15550003"));
    }
}
