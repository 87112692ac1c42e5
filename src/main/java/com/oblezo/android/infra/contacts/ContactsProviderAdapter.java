/*
 * Maps every column name, MIME type and URI the base adapter asks for onto ContactsContract
 * constants, and implements starring, photo lookup and contact deletion through the application's
 * ContentResolver. The URIs are held in static finals, initialized when the class loads, so they
 * are ready when the base constructor calls the getters. Several getters resolve to the same
 * column, so fields such as dataTypeColumn and data2Column end up equal.
 */
package com.oblezo.android.infra.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.oblezo.android.infra.AppContext;

import java.util.ArrayList;

public final class ContactsProviderAdapter extends ContactAdapter
{

  /**
   * These are static rather than instance fields because the getters run from the base
   * constructor, when instance fields of this class would still be null.
   */
  private static final Uri contactsContentUri = Contacts.CONTENT_URI;
  private static final Uri rawContactsContentUri = RawContacts.CONTENT_URI;
  private static final Uri dataContentUri = Data.CONTENT_URI;
  private static final Uri phoneContentUri = Phone.CONTENT_URI;
  private static final Uri emailContentUri = Email.CONTENT_URI;

  @Override
  protected final String getContactsRowIdColumn()
  {
    return Contacts._ID;
  }

  @Override
  protected final String getPhotoIdColumn()
  {
    return Contacts.PHOTO_ID;
  }

  @Override
  protected final String getDisplayNameColumn()
  {
    return Contacts.DISPLAY_NAME;
  }

  @Override
  protected final String getDirMimeType()
  {
    return Contacts.CONTENT_TYPE;
  }

  @Override
  protected final String getItemMimeType()
  {
    return Contacts.CONTENT_ITEM_TYPE;
  }

  @Override
  protected final String getVisibleGroupColumn()
  {
    return Contacts.IN_VISIBLE_GROUP;
  }

  @Override
  protected final String getStarredColumn()
  {
    return Contacts.STARRED;
  }

  @Override
  protected final String getHasPhoneNumberColumn()
  {
    return Contacts.HAS_PHONE_NUMBER;
  }

  @Override
  protected final Uri getContactsUri()
  {
    return contactsContentUri;
  }

  @Override
  protected final String getDataIdColumn()
  {
    return ContactsContract.Data._ID;
  }

  @Override
  protected final String getContactIdColumnOfRawContacts()
  {
    return RawContacts.CONTACT_ID;
  }

  @Override
  protected final String getAccountNameColumn()
  {
    return RawContacts.ACCOUNT_NAME;
  }

  @Override
  protected final String getAccountTypeColumn()
  {
    return RawContacts.ACCOUNT_TYPE;
  }

  @Override
  protected final Uri getRawContactsUri()
  {
    return rawContactsContentUri;
  }

  @Override
  protected final String getNameMimeType()
  {
    return StructuredName.CONTENT_ITEM_TYPE;
  }

  @Override
  protected final String getPhoneMimeType()
  {
    return Phone.CONTENT_ITEM_TYPE;
  }

  @Override
  protected final String getEmailMimeType()
  {
    return Email.CONTENT_ITEM_TYPE;
  }

  @Override
  protected final String getPhotoMimeType()
  {
    return Photo.CONTENT_ITEM_TYPE;
  }

  @Override
  protected final String getRowIdColumn()
  {
    // Same column as getDataIdColumn, so rowIdColumn and dataIdColumn hold one value.
    return ContactsContract.Data._ID;
  }

  @Override
  protected final String getPhotoBlobColumn()
  {
    return Photo.PHOTO;
  }

  @Override
  protected final String getMimeTypeColumn()
  {
    return ContactsContract.Data.MIMETYPE;
  }

  @Override
  protected final String getData2Column()
  {
    return ContactsContract.Data.DATA2;
  }

  @Override
  protected final String getData5Column()
  {
    return ContactsContract.Data.DATA5;
  }

  @Override
  protected final String getData3Column()
  {
    return ContactsContract.Data.DATA3;
  }

  @Override
  protected final String getRawIdColumnOfData()
  {
    return ContactsContract.Data.RAW_CONTACT_ID;
  }

  @Override
  protected final Uri getDataUri()
  {
    return dataContentUri;
  }

  @Override
  protected final String getContactIdColumnOfData()
  {
    return ContactsContract.Data.CONTACT_ID;
  }

  @Override
  protected final String getDataRawIdColumn()
  {
    // Same column as getRawIdColumnOfData.
    return ContactsContract.Data.RAW_CONTACT_ID;
  }

  @Override
  protected final String getData1Column()
  {
    return ContactsContract.Data.DATA1;
  }

  @Override
  protected final String getDataTypeColumn()
  {
    // Reuses DATA2, so dataTypeColumn equals data2Column; for phone rows DATA2 holds Phone.TYPE.
    return ContactsContract.Data.DATA2;
  }

  @Override
  protected final String getDisplayNameColumnOfData()
  {
    return ContactsContract.Data.DISPLAY_NAME;
  }

  @Override
  protected final String getPrimaryColumn()
  {
    // A literal column name rather than a ContactsContract constant; LegacyContactAdapter uses a
    // different spelling.
    return "is_primary";
  }

  @Override
  protected final Uri getPhoneUri()
  {
    return phoneContentUri;
  }

  @Override
  protected final String getRawIdColumn()
  {
    return Phone.RAW_CONTACT_ID;
  }

  @Override
  protected final String getPhoneContactIdColumn()
  {
    return Phone.CONTACT_ID;
  }

  @Override
  protected final String getPhoneNumberColumn()
  {
    return Phone.NUMBER;
  }

  @Override
  protected final String getPhoneTypeColumn()
  {
    return Phone.TYPE;
  }

  @Override
  protected final Uri getEmailUri()
  {
    return emailContentUri;
  }

  @Override
  protected final String getLabelNameColumn()
  {
    // Plain literals here and in the next two getters, not ContactsContract constants;
    // LegacyContactAdapter returns People.NAME for this one.
    return "name";
  }

  @Override
  protected final String getNumberColumn()
  {
    return "number";
  }

  @Override
  protected final String getTagColumn()
  {
    return "tag";
  }

  @Override
  protected final String getIccAdnUriString()
  {
    // Same value in both adapters, so iccAdnUri does not depend on the SDK level.
    return "content://icc/adn";
  }

  @Override
  public final void setStarred(long rowId, boolean starred)
  {
    ContentResolver resolver = AppContext.getContext().getContentResolver();
    ContentValues updateValues = new ContentValues(1);
    updateValues.put(Contacts.STARRED, starred ? 1 : 0);

    // The row id becomes the last path segment of the contacts URI, so rowId 7 addresses contact 7
    // alone and no selection is passed to update.
    Uri contactUri = ContentUris.withAppendedId(contactsContentUri, rowId);
    resolver.update(contactUri, updateValues, null, null);
  }

  @Override
  public final byte[] getPhotoData(long photoId)
  {
    byte[] photoData = null;

    ContentResolver resolver = AppContext.getContext().getContentResolver();

    // Builds a quoted equality test against the data table's row id; for example, photoId 42 gives
    // _id = '42'.
    String where = getDataIdColumn() + " = '" + photoId + "'";
    // A null projection returns all columns; dataUri and photoBlobColumn are base-class fields
    // already set during construction.
    Cursor cursor = resolver.query(dataUri, null, where, null, null);

    if (cursor != null)
    {
      // Only the first row is read; an empty result leaves photoData null.
      if (cursor.moveToFirst())
      {
        photoData = cursor.getBlob(cursor.getColumnIndex(photoBlobColumn));
      }
      // Closed on both paths so the cursor is released once the blob has been copied out.
      cursor.close();
    }
    return photoData;
  }

  @Override
  public final boolean deleteContact(long contactId)
  {
    boolean result = true;
    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    // Deletes every raw contact whose CONTACT_ID equals contactId; the id is passed as a bound
    // selection argument.
    ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?",
        new String[] {
            String.valueOf(contactId)
        }).build());
    try
    {
      // Runs against the ContactsContract authority; any Throwable, including RemoteException or
      // OperationApplicationException, turns the result into false.
      AppContext.getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }
    catch (Throwable t)
    {
      result = false;
    }
    // True only means the batch did not throw; it does not say how many raw contacts were removed,
    // so an unknown id also yields true.
    return result;
  }

}
