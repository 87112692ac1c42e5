/*
 * Keeps a table of email rows per contact id, each with a type and a SYNC_STATUS, shared through
 * one lazily created instance. ContactStore writes it with saveEmail and delete when rebuilding a
 * contact. markDeleted and clearDeleted handle soft deletion, and getEmails returns rows of every
 * status.
 */
package com.oblezo.android.pico.contacts;

import android.content.ContentValues;

import com.oblezo.android.engine.xmpp.db.BaseTable;
import com.oblezo.android.engine.xmpp.db.RecordField;

import java.util.ArrayList;
import java.util.List;

public final class EmailStore
  extends BaseTable
{
  private static EmailStore instance;
  
  private EmailStore() {}
  
  private static StringBuilder contactIdSelection(long contactId)
  {
    return appendCondition(new StringBuilder(), false, "CONTACT_ID", true, String.valueOf(contactId));
  }
  
  public static EmailStore getInstance()
  {
    if (instance == null) {
      instance = new EmailStore();
    }
    return instance;
  }
  
  @Override
  public final List getColumns()
  {
    List columns = super.getColumns();
    columns.add(new RecordField("EMAIL", String.class));
    columns.add(new RecordField("TYPE", Integer.TYPE));
    columns.add(new RecordField("CONTACT_ID", Long.TYPE));
    columns.add(new RecordField("SYNC_STATUS", String.class));
    return columns;
  }
  
  public final List getEmails(long contactId)
  {
    ArrayList list = new ArrayList();
    EmailItem template = new EmailItem();
    StringBuilder selection = contactIdSelection(contactId);
    queryList(template, list, selection);
    return list;
  }
  
  /**
   * Selects by contact id and email address together, so saving the same address twice for one
   * contact targets the same row selection.
   */
  public final void saveEmail(EmailItem item)
  {
    StringBuilder selection = contactIdSelection(item.contactId);
    appendCondition(selection, true, "EMAIL", true, item.email);
    upsert(item, selection);
  }
  
  /**
   * Removes all emails of the contact whatever their status; updateContact calls it before saving
   * the live ones again.
   */
  public final void delete(long contactId)
  {
    deleteWhere(contactIdSelection(contactId));
  }
  
  /**
   * Hard-removes this contact's deleted emails, then sets each of its remaining emails whose
   * status is not none back to none.
   */
  public final void clearDeleted(long contactId)
  {
    // Deleting first keeps the status reset below from reviving rows that were marked deleted.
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
   * Marks every email of the contact deleted without removing it; clearDeleted later removes those
   * rows.
   */
  public final void markDeleted(long contactId)
  {
    ContentValues values = new ContentValues();
    values.put("SYNC_STATUS", SyncStatus.deleted.toString());
    updateWhere(values, contactIdSelection(contactId));
  }
}
