/*
 * Maps the base adapter's columns and URIs onto the older android.provider.Contacts classes:
 * People, Phones, Photos and ContactMethods. Many getters return an empty string, and the
 * raw-contacts and data URIs are null, so callers must test for those before building a query.
 * Starring and photo lookup go through the People and Photos URIs, while deleteContact does
 * nothing and reports false.
 */
package com.oblezo.android.infra.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.provider.Contacts.Photos;

import com.oblezo.android.infra.AppContext;

public final class LegacyContactAdapter extends ContactAdapter
{

  /**
   * Static finals, set at class load, so they exist when the base constructor calls the getters.
   */
  private static final Uri peopleUri = People.CONTENT_URI;
  private static final Uri photosUri = Photos.CONTENT_URI;
  private static final Uri phonesUri = Phones.CONTENT_URI;
  private static final Uri contactMethodsUri = ContactMethods.CONTENT_URI;
  /**
   * Typed null constants returned by getRawContactsUri and getDataUri, which makes rawContactsUri
   * and dataUri null on this adapter.
   */
  private static final Uri rawContactsUriNull = null;
  private static final Uri dataUriNull = null;

  @Override
  protected final String getContactsRowIdColumn()
  {
    return People._ID;
  }

  /**
   * The photo id is the person's own _ID. getPhotoData matches it against PERSON_ID in the photos
   * table.
   */
  @Override
  protected final String getPhotoIdColumn()
  {
    return People._ID;
  }

  @Override
  protected final String getDisplayNameColumn()
  {
    return People.NAME;
  }

  @Override
  protected final String getDirMimeType()
  {
    return People.CONTENT_TYPE;
  }

  @Override
  protected final String getItemMimeType()
  {
    return People.CONTENT_ITEM_TYPE;
  }

  @Override
  protected final String getVisibleGroupColumn()
  {
    return "";
  }

  @Override
  protected final String getStarredColumn()
  {
    return People.STARRED;
  }

  @Override
  protected final String getHasPhoneNumberColumn()
  {
    return "";
  }

  @Override
  protected final Uri getContactsUri()
  {
    return peopleUri;
  }

  @Override
  protected final String getDataIdColumn()
  {
    return "";
  }

  @Override
  protected final String getContactIdColumnOfRawContacts()
  {
    return "";
  }

  @Override
  protected final String getAccountNameColumn()
  {
    return "";
  }

  @Override
  protected final String getAccountTypeColumn()
  {
    return "";
  }

  @Override
  protected final Uri getRawContactsUri()
  {
    return rawContactsUriNull;
  }

  @Override
  protected final String getNameMimeType()
  {
    return "";
  }

  @Override
  protected final String getPhoneMimeType()
  {
    return "";
  }

  @Override
  protected final String getEmailMimeType()
  {
    return "";
  }

  @Override
  protected final String getPhotoMimeType()
  {
    return "";
  }

  @Override
  protected final String getRowIdColumn()
  {
    // Photos._ID, so rowIdColumn is the photo row's own id, while getPhotoData matches by
    // PERSON_ID instead.
    return Photos._ID;
  }

  @Override
  protected final String getPhotoBlobColumn()
  {
    // Photos.DATA; getPhotoData reads the same column by constant rather than through
    // photoBlobColumn.
    return Photos.DATA;
  }

  @Override
  protected final String getMimeTypeColumn()
  {
    return "";
  }

  @Override
  protected final String getData2Column()
  {
    return "";
  }

  @Override
  protected final String getData5Column()
  {
    return "";
  }

  @Override
  protected final String getData3Column()
  {
    return "";
  }

  @Override
  protected final String getRawIdColumnOfData()
  {
    return "";
  }

  @Override
  protected final Uri getDataUri()
  {
    return dataUriNull;
  }

  @Override
  protected final String getContactIdColumnOfData()
  {
    // Phones.PERSON_ID, the same column getPhoneContactIdColumn returns, so contactIdColumnOfData
    // and phoneContactIdColumn are equal.
    return Phones.PERSON_ID;
  }

  @Override
  protected final String getDataRawIdColumn()
  {
    return "";
  }

  @Override
  protected final String getData1Column()
  {
    return Phones.NUMBER;
  }

  @Override
  protected final String getDataTypeColumn()
  {
    return Phones.TYPE;
  }

  @Override
  protected final String getDisplayNameColumnOfData()
  {
    // People.NAME here too, so displayNameColumnOfData, displayNameColumn and labelNameColumn
    // share one value.
    return People.NAME;
  }

  @Override
  protected final String getPrimaryColumn()
  {
    // Spelled without the underscore that ContactsProviderAdapter uses.
    return "isprimary";
  }

  @Override
  protected final Uri getPhoneUri()
  {
    return phonesUri;
  }

  @Override
  protected final String getRawIdColumn()
  {
    return "";
  }

  @Override
  protected final String getPhoneContactIdColumn()
  {
    return Phones.PERSON_ID;
  }

  @Override
  protected final String getPhoneNumberColumn()
  {
    // A literal "data", unlike getNumberColumn, which returns Phones.NUMBER.
    return "data";
  }

  @Override
  protected final String getPhoneTypeColumn()
  {
    return Phones.TYPE;
  }

  @Override
  protected final Uri getEmailUri()
  {
    // On this adapter, emailUri is backed by the contact-methods table, not an email-only one.
    return contactMethodsUri;
  }

  @Override
  protected final String getLabelNameColumn()
  {
    return People.NAME;
  }

  @Override
  protected final String getNumberColumn()
  {
    return Phones.NUMBER;
  }

  @Override
  protected final String getTagColumn()
  {
    return "tag";
  }

  @Override
  protected final String getIccAdnUriString()
  {
    return "content://icc/adn";
  }

  @Override
  public final void setStarred(long rowId, boolean starred)
  {
    ContentResolver resolver = AppContext.getContext().getContentResolver();
    ContentValues updateValues = new ContentValues(1);
    updateValues.put(People.STARRED, starred ? 1 : 0);

    // rowId is appended to the People URI as its last segment, so update targets that one person
    // and passes no selection.
    Uri contactUri = ContentUris.withAppendedId(peopleUri, rowId);

    resolver.update(contactUri, updateValues, null, null);
  }

  @Override
  public final byte[] getPhotoData(long photoId)
  {
    byte[] photoData = null;

    ContentResolver resolver = AppContext.getContext().getContentResolver();

    // Matches PERSON_ID, so the argument is the person's _ID (see getPhotoIdColumn), quoted as in
    // '42'.
    String where = Photos.PERSON_ID + " = '" + photoId + "'";
    Cursor cursor = resolver.query(photosUri, null, where, null, null);

    if (cursor != null)
    {
      // Only the first photo row counts; no cursor or no row returns null.
      if (cursor.moveToFirst())
      {
        photoData = cursor.getBlob(cursor.getColumnIndex(Photos.DATA));
      }
      cursor.close();
    }
    return photoData;
  }

  @Override
  public final boolean deleteContact(long contactId)
  {
    // Never queries or deletes; every call reports failure.
    return false;
  }

}
