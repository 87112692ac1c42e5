/*
 * Tests the native-contacts code against TestContactsProvider, which each test installs fresh
 * under the contacts authority. Contacts and their phone, e-mail and photo rows are seeded
 * straight into the provider's database. They are then read back through ContactReader and
 * starred, unstarred, photo-read and deleted through ContactAdapter. An edited record is saved
 * back through ContactWriter.
 */
package com.oblezo.android.infra.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.nativecontacts.ContactReader;
import com.oblezo.android.nativecontacts.ContactRecord;
import com.oblezo.android.nativecontacts.ContactWriter;
import com.oblezo.android.nativecontacts.EmailEntry;
import com.oblezo.android.nativecontacts.NativePhone;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactAdapterTest {

    @Test
    public void contactsAreReadStarredPhotosReadAndDeleted() {
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        TestContactsProvider provider = TestContactsProvider.install();
        // Ann gets phone, e-mail and photo rows, Bob a phone row only, and Carol no data rows;
        // readContacts returns all three without the flag and two with it.
        long ann = provider.addContact("Ann Lee", "ann@example.org");
        provider.addData(ann, Phone.CONTENT_ITEM_TYPE, "+15550001", Phone.TYPE_MOBILE);
        provider.addData(ann, Email.CONTENT_ITEM_TYPE, "ann@example.org", Email.TYPE_WORK);
        // The photo's data id becomes Ann's photo_id, which the read record reports.
        long photo = provider.addData(ann, Photo.CONTENT_ITEM_TYPE, new byte[] { 1, 2, 3 }, null);
        long bob = provider.addContact("Bob", "bob@example.org");
        provider.addData(bob, Phone.CONTENT_ITEM_TYPE, "+15550002", Phone.TYPE_HOME);
        provider.addContact("Carol", "carol@example.org");

        List all = ContactReader.readContacts(false);
        assertEquals(3, all.size());
        assertEquals(2, ContactReader.readContacts(true).size());
        ContactRecord read = ContactReader.read(ann);
        assertEquals("Ann Lee", read.getName());
        // The account name comes from the raw contact row that addContact writes.
        assertEquals("ann@example.org", read.getAccountName());
        NativePhone phone = (NativePhone) read.getPhones().get(0);
        assertEquals("+15550001", phone.getNumber());
        assertEquals(Phone.TYPE_MOBILE, phone.getType());
        EmailEntry email = (EmailEntry) read.getEmails().get(0);
        assertEquals("ann@example.org", email.getEmail());
        assertEquals(Email.TYPE_WORK, email.getType());
        assertEquals(photo, read.getPhotoId());

        ContactAdapter adapter = ContactAdapter.getInstance();
        // Starring Ann leaves Bob unstarred, and unstarring her clears the flag again.
        adapter.setStarred(ann, true);
        assertTrue(ContactReader.read(ann).getFavorite());
        assertFalse(ContactReader.read(bob).getFavorite());
        adapter.setStarred(ann, false);
        assertFalse(ContactReader.read(ann).getFavorite());

        assertArrayEquals(new byte[] { 1, 2, 3 }, adapter.getPhotoData(read.getPhotoId()));
        // An id with no data row gives null, not an exception.
        assertNull(adapter.getPhotoData(photo + 100));

        // After the delete, reading Bob gives null and two contacts remain.
        assertTrue(adapter.deleteContact(bob));
        assertNull(ContactReader.read(bob));
        assertEquals(2, ContactReader.readContacts(false).size());
    }

    @Test
    public void anEditedContactIsWrittenBackWithItsNumbersCustomLabel() {
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        TestContactsProvider provider = TestContactsProvider.install();
        long ann = provider.addContact("Ann Lee", "ann@example.org");
        // The phone is typed custom, and its label is set afterwards through the provider's update
        // on that data row.
        long boat = provider.addData(ann, Phone.CONTENT_ITEM_TYPE, "+15550001", Phone.TYPE_CUSTOM);
        ContentValues label = new ContentValues();
        label.put(Phone.LABEL, "Boat");
        provider.update(Data.CONTENT_URI, label, Data._ID + " = ?", new String[] { String.valueOf(boat) });

        ContactRecord edited = ContactReader.read(ann);
        // Only the names change, yet the saved phone must keep its number, the custom type and the
        // Boat label.
        edited.setNames("Ann", "Lee");
        ContactWriter.save(edited, null);

        NativePhone phone = (NativePhone) ContactReader.read(ann).getPhones().get(0);
        assertEquals("+15550001", phone.getNumber());
        assertEquals(Phone.TYPE_CUSTOM, phone.getType());
        assertEquals("Boat", phone.getLabel());
    }
}
