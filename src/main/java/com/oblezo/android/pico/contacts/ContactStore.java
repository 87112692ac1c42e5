/*
 * Keeps a local table of contacts keyed by CONTACT_ID, filled from records read from the device
 * address book. Each contact's phones, emails and addresses go into ContactIndex, EmailStore and
 * AddressTable under the same id. The insert, update and save paths build a ContactInfo, upsert it
 * here, write the child tables and push the contact name into the call log and call-name table.
 * They then rerun NativeContactChecker. Each row carries a SYNC_STATUS: most reads skip rows
 * marked deleted, removeContact only sets that mark, and clearDeleted later removes such rows for
 * good. Lookups by jid or phone address first resolve a contact id, then read by it.
 */
package com.oblezo.android.pico.contacts;

import android.content.ContentValues;
import android.database.Cursor;

import com.oblezo.android.nativecontacts.AddressEntry;
import com.oblezo.android.nativecontacts.ContactReader;
import com.oblezo.android.nativecontacts.ContactRecord;
import com.oblezo.android.nativecontacts.EmailEntry;
import com.oblezo.android.nativecontacts.NativePhone;
import com.oblezo.android.engine.xmpp.store.ChatStore;
import com.oblezo.android.engine.xmpp.store.JidContactTable;
import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.db.RecordField;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.social.NativeContactChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ContactStore
  extends BaseTable
{
  /**
   * Created lazily by getInstance; the constructor is private, so all callers share this one table
   * object.
   */
  private static ContactStore instance;
  
  private ContactStore() {}
  
  /**
   * Writes a name for one phone number into the call log manager and into every CallNameTable row
   * whose PHONE_NUMBER equals that number, so call history shows that name for the number.
   */
  private static void updatePhoneName(String name, String number)
  {
    CallLogManager.getInstance().updateContactName(name, number);
    CallNameTable callNameTable = CallNameTable.getInstance();
    StringBuilder selection = new StringBuilder();
    CallNameTable.appendCondition(selection, false, "PHONE_NUMBER", true, number);
    ContentValues values = new ContentValues();
    values.put("CONTACT_NAME", name);
    callNameTable.updateWhere(values, selection);
  }
  
  /**
   * Builds an in-memory ContactInfo from a device record without touching any table. Scalar fields
   * are copied, then each phone, email and address becomes a child item tagged with the record's
   * id. getContact uses it when the local table does not answer.
   */
  public static ContactInfo buildContact(ContactRecord record)
  {
    ContactInfo item = new ContactInfo();
    item.name = record.getName();
    item.contactId = record.getId();
    item.favorite = record.getFavorite();
    item.nativePhotoId = record.getPhotoId();
    item.company = record.getCompany();
    item.jobTitle = record.getJobTitle();
    item.accountName = record.getAccountName();
    item.accountType = record.getAccountType();
    item.setNameAsNumber(record.getName());
    // The entry lists must exist before the add calls below append to them.
    item.initEntryLists();
    Iterator phones = record.getPhones().iterator();
    while (phones.hasNext())
    {
      NativePhone phone = (NativePhone)phones.next();
      ContactEntry entry = new ContactEntry();
      entry.contactId = record.getId();
      entry.setNumber(phone.getNumber());
      entry.setType(phone.getType());
      item.addPhone(entry);
    }
    Iterator emails = record.getEmails().iterator();
    while (emails.hasNext())
    {
      EmailEntry emailEntry = (EmailEntry)emails.next();
      EmailItem emailItem = new EmailItem();
      emailItem.contactId = record.getId();
      emailItem.email = emailEntry.getEmail();
      emailItem.setType(emailEntry.getType());
      item.addEmail(emailItem);
    }
    Iterator addresses = record.getAddresses().iterator();
    while (addresses.hasNext())
    {
      AddressEntry addressEntry = (AddressEntry)addresses.next();
      AddressRow addressRow = new AddressRow();
      addressRow.contactId = record.getId();
      addressRow.address = addressEntry.getAddress();
      addressRow.setType(addressEntry.getType());
      item.addAddress(addressRow);
    }
    return item;
  }
  
  /**
   * Stores a new contact under the given id rather than the record's own id, named first name, a
   * space, then last name. The contact row is written first, then each phone, email and address is
   * saved as its own row. Unlike updateContact, nothing is cleared beforehand. Ends by rerunning
   * the native-contact check and notifying listeners.
   */
  public static void insertContact(ContactRecord record, long contactId)
  {
    ContactInfo item = new ContactInfo();
    item.name = (record.getFirstName() + " " + record.getLastName());
    item.contactId = contactId;
    getInstance().update(item);
    Iterator phones = record.getPhones().iterator();
    while (phones.hasNext())
    {
      NativePhone phone = (NativePhone)phones.next();
      ContactEntry entry = new ContactEntry();
      entry.setNumber(phone.getNumber());
      entry.setType(phone.getType());
      entry.contactId = contactId;
      ContactIndex.getInstance().save(entry);
      // Each saved number also renames its call log and call-name entries to the new contact name.
      updatePhoneName(item.name, phone.getNumber());
    }
    Iterator emails = record.getEmails().iterator();
    while (emails.hasNext())
    {
      EmailEntry emailEntry = (EmailEntry)emails.next();
      EmailItem emailItem = new EmailItem();
      emailItem.contactId = contactId;
      emailItem.email = emailEntry.getEmail();
      emailItem.setType(emailEntry.getType());
      EmailStore.getInstance().saveEmail(emailItem);
    }
    Iterator addresses = record.getAddresses().iterator();
    while (addresses.hasNext())
    {
      AddressEntry addressEntry = (AddressEntry)addresses.next();
      AddressRow addressRow = new AddressRow();
      addressRow.contactId = contactId;
      addressRow.address = addressEntry.getAddress();
      addressRow.setType(addressEntry.getType());
      AddressTable.getInstance().save(addressRow);
    }
    NativeContactChecker.reset();
    NativeContactChecker.check(item);
    ContactSyncer.notifyListeners();
  }
  
  /**
   * Rewrites a contact from a device record. The contact row is upserted with the given hash and
   * status. Then, for phones, emails and addresses in turn, every stored row for the id is deleted
   * and only entries not flagged deleted are saved back, each stamped with the same status. For
   * example, a record with three phones, one flagged deleted, leaves two ContactIndex rows.
   * Listeners are not notified here.
   */
  public static void updateContact(ContactRecord record, Long hash, SyncStatus syncStatus)
  {
    ContactInfo item = new ContactInfo();
    item.name = record.getName();
    item.contactId = record.getId();
    item.favorite = record.getFavorite();
    item.nativePhotoId = record.getPhotoId();
    item.company = record.getCompany();
    item.jobTitle = record.getJobTitle();
    item.accountName = record.getAccountName();
    item.accountType = record.getAccountType();
    item.hash = hash;
    item.setSyncStatus(syncStatus);
    item.setNameAsNumber(record.getName());
    ContactStore contactStore = getInstance();
    contactStore.update(item);
    // Deleting before saving keeps numbers that were removed on the device from lingering beside
    // the fresh rows.
    ContactIndex.getInstance().delete(record.getId());
    Iterator phones = record.getPhones().iterator();
    while (phones.hasNext())
    {
      NativePhone phone = (NativePhone)phones.next();
      if (!phone.deleted)
      {
        ContactEntry entry = new ContactEntry();
        entry.contactId = record.getId();
        entry.setNumber(phone.getNumber());
        entry.setType(phone.getType());
        entry.setSyncStatus(syncStatus);
        ContactIndex.getInstance().save(entry);
        updatePhoneName(record.getName(), phone.getNumber());
      }
    }
    EmailStore.getInstance().delete(record.getId());
    Iterator emails = record.getEmails().iterator();
    while (emails.hasNext())
    {
      EmailEntry emailEntry = (EmailEntry)emails.next();
      if (!emailEntry.deleted)
      {
        EmailItem emailItem = new EmailItem();
        emailItem.contactId = record.getId();
        emailItem.email = emailEntry.getEmail();
        emailItem.setType(emailEntry.getType());
        emailItem.setSyncStatus(syncStatus);
        EmailStore.getInstance().saveEmail(emailItem);
      }
    }
    AddressTable.getInstance().delete(record.getId());
    Iterator addresses = record.getAddresses().iterator();
    while (addresses.hasNext())
    {
      AddressEntry addressEntry = (AddressEntry)addresses.next();
      if (!addressEntry.deleted)
      {
        AddressRow addressRow = new AddressRow();
        addressRow.contactId = record.getId();
        addressRow.address = addressEntry.getAddress();
        addressRow.setType(addressEntry.getType());
        addressRow.setSyncStatus(syncStatus);
        AddressTable.getInstance().save(addressRow);
      }
    }
    NativeContactChecker.reset();
    NativeContactChecker.check(item);
  }
  
  /**
   * Saves a locally edited record with its hash from ContactSyncer.computeHash and status
   * modified, so getByStatus(modified) returns it. It then refreshes call names for each live
   * phone and notifies listeners.
   */
  public static void saveContact(ContactRecord record)
  {
    updateContact(record, Long.valueOf(ContactSyncer.computeHash(record)), SyncStatus.modified);
    Iterator phones = record.getPhones().iterator();
    while (phones.hasNext())
    {
      NativePhone phone = (NativePhone)phones.next();
      if (!phone.deleted) {
        updatePhoneName(record.getName(), phone.getNumber());
      }
    }
    ContactSyncer.notifyListeners();
  }
  
  /**
   * Returns every contact row whose SYNC_STATUS equals the given status, unordered; asking for
   * deleted returns the soft-deleted rows.
   */
  public final List getByStatus(SyncStatus syncStatus)
  {
    ArrayList list = new ArrayList();
    StringBuilder selection = new StringBuilder();
    appendCondition(selection, false, "SYNC_STATUS", true, syncStatus.toString());
    queryList(new ContactInfo(), list, selection);
    return list;
  }
  
  public static ContactStore getInstance()
  {
    if (instance == null) {
      instance = new ContactStore();
    }
    return instance;
  }
  
  private static StringBuilder contactIdSelection(long contactId)
  {
    return appendCondition(new StringBuilder(), false, "CONTACT_ID", true, String.valueOf(contactId));
  }
  
  public final long getNativePhotoId(long contactId)
  {
    StringBuilder selection = contactIdSelection(contactId);
    // Reads only the photo column of the first matching row; -1 comes back when the cursor is null
    // or no row matches.
    Cursor cursor = query(selection, null, new String[] { "NATIVE_PHOTO_ID" });
    long photoId = -1L;
    if (cursor != null)
    {
      if (cursor.moveToFirst()) {
        photoId = cursor.getLong(cursor.getColumnIndex("NATIVE_PHOTO_ID"));
      }
      cursor.close();
    }
    return photoId;
  }
  
  /**
   * Appends the contact columns to the base columns. Every selection and ContentValues key in this
   * class uses these exact names, so a rename must change both.
   */
  @Override
  public final List getColumns()
  {
    List columns = super.getColumns();
    columns.add(new RecordField("DIAPLAY_NAME", String.class));
    columns.add(new RecordField("JID", String.class));
    columns.add(new RecordField("NAME_AS_NUMBER", String.class));
    columns.add(new RecordField("HASH", Long.TYPE));
    columns.add(new RecordField("FAVORITE", Integer.TYPE));
    columns.add(new RecordField("NATIVE_PHOTO_ID", Long.TYPE));
    columns.add(new RecordField("CONTACT_ID", Long.TYPE));
    columns.add(new RecordField("SYNC_STATUS", String.class));
    columns.add(new RecordField("SENT_TO_CMMS", String.class));
    columns.add(new RecordField("ACCOUNT_NAME", String.class));
    columns.add(new RecordField("ACCOUNT_TYPE", String.class));
    columns.add(new RecordField("COMPANY", String.class));
    columns.add(new RecordField("JOB", String.class));
    return columns;
  }
  
  /**
   * Synchronized on this instance. Lists contacts whose status is not deleted, sorted
   * case-insensitively by display name, ascending. With favoritesOnly, a FAVORITE equals 1
   * condition is joined to the first one.
   */
  public final synchronized List getContacts(boolean favoritesOnly)
  {
    ArrayList list = new ArrayList();
    StringBuilder orderBy = new StringBuilder().append("DIAPLAY_NAME");
    orderBy.append(" COLLATE NOCASE ASC ");
    StringBuilder selection = new StringBuilder();
    appendCondition(selection, false, "SYNC_STATUS", false, SyncStatus.deleted.toString());
    if (favoritesOnly) {
      appendCondition(selection, true, "FAVORITE", true, "1");
    }
    ContactInfo template = new ContactInfo();
    queryList(template, list, selection, orderBy.toString());
    return list;
  }
  
  public final void setJid(long contactId, String jid)
  {
    StringBuilder selection = contactIdSelection(contactId);
    ContentValues values = new ContentValues();
    values.put("JID", jid);
    updateWhere(values, selection);
  }
  
  public final void setFavorite(long contactId, boolean favorite)
  {
    ContentValues values = new ContentValues();
    values.put("FAVORITE", Boolean.valueOf(favorite));
    updateWhere(values, contactIdSelection(contactId));
  }
  
  /**
   * Upserts the row selected by the item's contact id, the key that every other method here
   * selects on.
   */
  public final void update(ContactInfo item)
  {
    upsert(item, contactIdSelection(item.contactId));
  }
  
  public final String getJid(long contactId)
  {
    String jid = null;
    StringBuilder selection = contactIdSelection(contactId);
    Cursor cursor = query(selection, null, new String[] { "JID" });
    if (cursor != null)
    {
      if (cursor.moveToFirst()) {
        jid = cursor.getString(cursor.getColumnIndex("JID"));
      }
      cursor.close();
    }
    return jid;
  }
  
  public final String getDisplayName(long contactId)
  {
    String displayName = null;
    StringBuilder selection = contactIdSelection(contactId);
    Cursor cursor = query(selection, null, new String[] { "DIAPLAY_NAME" });
    if (cursor != null)
    {
      if (cursor.moveToFirst()) {
        displayName = cursor.getString(cursor.getColumnIndex("DIAPLAY_NAME"));
      }
      cursor.close();
    }
    return displayName;
  }
  
  /**
   * Answers from the local table unless a sync is running; otherwise it reads the device address
   * book. With no sync running, a stored row whose HASH is not -1 is reloaded, excluding deleted
   * rows, and a row without a name yields null with no device fallback. Example: id 42 with hash
   * 9001 and status deleted gives null; id 42 with no row gives hash -1 and a device read.
   */
  public final ContactInfo getContact(long contactId)
  {
    ContactInfo item;
    if (!ContactSyncer.syncInProgress)
    {
      Cursor cursor = query(contactIdSelection(contactId), null, new String[] { "HASH" });
      long hash;
      if (cursor != null)
      {
        // -1 stands for no row, so a stored hash of -1 also takes the device path.
        hash = cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("HASH")) : -1L;
        cursor.close();
      }
      else
      {
        hash = -1L;
      }
      if (hash != -1L)
      {
        item = new ContactInfo();
        StringBuilder selection = contactIdSelection(contactId);
        appendCondition(selection, true, "SYNC_STATUS", false, SyncStatus.deleted.toString());
        queryOne(item, selection);
        if (item.name == null) {
          item = null;
        }
        return item;
      }
    }
    // No stored row to use: read the contact from the device address book
    ContactRecord record = ContactReader.read(contactId);
    if (record == null) {
      item = null;
    } else {
      item = buildContact(record);
    }
    return item;
  }
  
  /**
   * Removes every row for the id outright, whereas removeContact only marks it deleted.
   */
  public final void delete(long contactId)
  {
    deleteWhere(contactIdSelection(contactId));
  }
  
  /**
   * Hard-removes this contact's deleted row, then sets its row back to none when its status is
   * not none.
   */
  public final void clearDeleted(long contactId)
  {
    // The delete runs first, so the update below cannot turn a deleted row back into a live one.
    StringBuilder deletedSelection = contactIdSelection(contactId);
    appendCondition(deletedSelection, true, "SYNC_STATUS", true, SyncStatus.deleted.toString());
    deleteWhere(deletedSelection);
    StringBuilder pendingSelection = contactIdSelection(contactId);
    appendCondition(pendingSelection, true, "SYNC_STATUS", false, SyncStatus.none.toString());
    ContentValues values = new ContentValues();
    values.put("SYNC_STATUS", SyncStatus.none.toString());
    updateWhere(values, pendingSelection);
  }
  
  /**
   * Soft-deletes a contact. If its jid is non-empty, the chat entry for that jid is removed. Each
   * of its phones gets its own number written as the call name, and SYNC_STATUS becomes deleted,
   * so most reads here skip the row. Child rows are left in place. Nothing happens when getContact
   * returns null.
   */
  public final void removeContact(long contactId)
  {
    ContactInfo item = getContact(contactId);
    if (item != null)
    {
      List phones = item.getPhones();
      String jid = item.jid;
      if ((jid != null) && (!jid.equals(""))) {
        ChatStore.getInstance().deleteContact(jid);
      }
      Iterator iterator = phones.iterator();
      while (iterator.hasNext())
      {
        ContactEntry entry = (ContactEntry)iterator.next();
        updatePhoneName(entry.getNumber(), entry.getNumber());
      }
      ContentValues values = new ContentValues();
      values.put("SYNC_STATUS", SyncStatus.deleted.toString());
      updateWhere(values, contactIdSelection(contactId));
    }
  }
  
  /**
   * Finds the row by contact id from JidContactTable or by the JID column, as the
   * CONTACT_ID_LOOKUP flag chooses, ignoring deleted rows. Null comes back for a null jid or no
   * match.
   */
  public final String getDisplayNameByJid(String jid)
  {
    String displayName = null;
    if (jid != null)
    {
      StringBuilder selection = new StringBuilder();
      if (FeatureFlags.isResourceTrue(StringIds.CONTACT_ID_LOOKUP)) {
        appendCondition(selection, false, "CONTACT_ID", true, String.valueOf(JidContactTable.getInstance().getContactId(jid)));
      } else {
        appendCondition(selection, false, "JID", true, jid);
      }
      appendCondition(selection, true, "SYNC_STATUS", false, SyncStatus.deleted.toString());
      Cursor cursor = query(selection, null, new String[] { "DIAPLAY_NAME" });
      if (cursor != null)
      {
        if (cursor.moveToFirst()) {
          displayName = cursor.getString(cursor.getColumnIndex("DIAPLAY_NAME"));
        }
        cursor.close();
      }
    }
    return displayName;
  }
  
  /**
   * Unlike getDisplayNameByJid, deleted rows are not excluded. Null is returned only when the
   * item's jid is still null and contactId is -1, which on the JID path means no row matched. On
   * the id path, any id other than -1 returns the item, whatever queryOne filled in.
   */
  public final ContactInfo getContactByJid(String jid)
  {
    if (jid == null) {
      return null;
    }
    ContactInfo item = new ContactInfo();
    StringBuilder selection = new StringBuilder();
    long contactId;
    if (FeatureFlags.isResourceTrue(StringIds.CONTACT_ID_LOOKUP))
    {
      contactId = JidContactTable.getInstance().getContactId(jid);
      appendCondition(selection, false, "CONTACT_ID", true, String.valueOf(contactId));
    }
    else
    {
      appendCondition(selection, false, "JID", true, jid);
      contactId = -1L;
    }
    queryOne(item, selection);
    if ((item.jid == null) && (contactId == -1L)) {
      return null;
    }
    return item;
  }
  
  /**
   * The empty selection reads every row, deleted ones included. A repeated contact id keeps the
   * hash of the later row, and column indexes are looked up once before the loop.
   */
  public final HashMap getHashByContactId()
  {
    HashMap hashes = new HashMap();
    Cursor cursor = query(new StringBuilder(), null, new String[] { "HASH", "CONTACT_ID" });
    if (cursor != null)
    {
      if (cursor.moveToFirst())
      {
        int contactIdIndex = cursor.getColumnIndex("CONTACT_ID");
        int hashIndex = cursor.getColumnIndex("HASH");
        do
        {
          long contactId = cursor.getLong(contactIdIndex);
          long hash = cursor.getLong(hashIndex);
          hashes.put(Long.valueOf(contactId), Long.valueOf(hash));
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    return hashes;
  }
  
  /**
   * Maps a phone address to a contact id through ContactIndex; -1 means unknown and returns null
   * without querying this table.
   */
  public final String getDisplayNameByAddress(String address)
  {
    ContactIndex.getInstance();
    long contactId = ContactIndex.findContactId(address);
    String displayName = null;
    if (contactId != -1L) {
      displayName = getDisplayName(contactId);
    }
    return displayName;
  }
  
  /**
   * Same address lookup, then the full contact through getContact, so a sync in progress makes it
   * read the device record.
   */
  public final ContactInfo getContactByAddress(String address)
  {
    ContactIndex.getInstance();
    long contactId = ContactIndex.findContactId(address);
    ContactInfo item = null;
    if (contactId != -1L) {
      item = getContact(contactId);
    }
    return item;
  }
}
