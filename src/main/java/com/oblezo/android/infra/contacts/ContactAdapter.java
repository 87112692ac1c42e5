/*
 * Gives the contacts code one set of column names, MIME types and content URIs that works with
 * either contacts provider, along with starring, photo reading and deletion. Each public final
 * field is filled once, during construction, from a matching protected abstract getter, so callers
 * read the fields rather than calling the getters. getInstance picks the concrete subclass from
 * the platform SDK level and caches it, so every caller shares one adapter.
 */
package com.oblezo.android.infra.contacts;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

public abstract class ContactAdapter
{

  /**
   * Created lazily by getInstance and never replaced afterwards; guarded by the class lock that
   * getInstance holds.
   */
  private static ContactAdapter instance;

  // Contacts table
  public final String contactsRowIdColumn = getContactsRowIdColumn();
  /**
   * Like every field here, this is assigned by calling an abstract getter while the base
   * constructor runs, before any subclass instance field is set, so getters may only return
   * constants or static fields, as both subclasses do.
   */
  public final String photoIdColumn = getPhotoIdColumn();
  public final String displayNameColumn = getDisplayNameColumn();
  public final String dirMimeType = getDirMimeType();
  public final String itemMimeType = getItemMimeType();
  public final String visibleGroupColumn = getVisibleGroupColumn();
  public final String starredColumn = getStarredColumn();
  public final String hasPhoneNumberColumn = getHasPhoneNumberColumn();
  public final Uri contactsUri = getContactsUri();

  // Data table
  public final String dataIdColumn = getDataIdColumn();

  // Raw contacts table
  public final String contactIdColumnOfRawContacts = getContactIdColumnOfRawContacts();
  public final String accountNameColumn = getAccountNameColumn();
  public final String accountTypeColumn = getAccountTypeColumn();
  /**
   * May be null: LegacyContactAdapter returns null here, so check it before querying.
   */
  public final Uri rawContactsUri = getRawContactsUri();

  // Data table/mime type
  public final String nameMimeType = getNameMimeType();
  public final String phoneMimeType = getPhoneMimeType();
  public final String emailMimeType = getEmailMimeType();
  public final String photoMimeType = getPhotoMimeType();

  // Data, phone, email and SIM tables
  public final String rowIdColumn = getRowIdColumn();
  public final String photoBlobColumn = getPhotoBlobColumn();
  public final String mimeTypeColumn = getMimeTypeColumn();
  public final String data2Column = getData2Column();
  public final String data5Column = getData5Column();
  public final String data3Column = getData3Column();
  public final String rawIdColumnOfData = getRawIdColumnOfData();
  /**
   * May be null for the same reason as rawContactsUri: LegacyContactAdapter returns null.
   */
  public final Uri dataUri = getDataUri();
  public final String contactIdColumnOfData = getContactIdColumnOfData();
  public final String dataRawIdColumn = getDataRawIdColumn();
  public final String data1Column = getData1Column();
  public final String dataTypeColumn = getDataTypeColumn();
  public final String displayNameColumnOfData = getDisplayNameColumnOfData();
  public final String primaryColumn = getPrimaryColumn();
  public final Uri phoneUri = getPhoneUri();
  public final String rawIdColumn = getRawIdColumn();
  public final String phoneContactIdColumn = getPhoneContactIdColumn();
  public final String phoneNumberColumn = getPhoneNumberColumn();
  public final String phoneTypeColumn = getPhoneTypeColumn();
  public final Uri emailUri = getEmailUri();
  public final String labelNameColumn = getLabelNameColumn();
  public final String numberColumn = getNumberColumn();
  public final String tagColumn = getTagColumn();
  /**
   * Kept as a string rather than a Uri, so users must parse it before handing it to a
   * ContentResolver.
   */
  public final String iccAdnUri = getIccAdnUriString();

  // Miscellaneous
  public abstract void setStarred(long rowId, boolean starred);
  /**
   * Both subclasses return the raw image bytes of the first matching row, or null when the query
   * yields no cursor or no rows.
   */
  public abstract byte[] getPhotoData(long photoId);
  /**
   * ContactsProviderAdapter returns true when its delete ran without throwing;
   * LegacyContactAdapter returns false without touching the provider.
   */
  public abstract boolean deleteContact(long contactId);

  protected abstract String getContactsRowIdColumn();
  protected abstract String getPhotoIdColumn();
  protected abstract String getDisplayNameColumn();
  protected abstract String getDirMimeType();
  protected abstract String getItemMimeType();
  protected abstract String getVisibleGroupColumn();
  protected abstract String getStarredColumn();
  protected abstract String getHasPhoneNumberColumn();
  protected abstract Uri getContactsUri();

  protected abstract String getDataIdColumn();

  protected abstract String getContactIdColumnOfRawContacts();
  protected abstract String getAccountNameColumn();
  protected abstract String getAccountTypeColumn();
  protected abstract Uri getRawContactsUri();

  protected abstract String getNameMimeType();
  protected abstract String getPhoneMimeType();
  protected abstract String getEmailMimeType();
  protected abstract String getPhotoMimeType();


  protected abstract String getRowIdColumn();
  protected abstract String getPhotoBlobColumn();
  protected abstract String getMimeTypeColumn();
  protected abstract String getData2Column();
  protected abstract String getData5Column();
  protected abstract String getData3Column();
  protected abstract String getRawIdColumnOfData();
  protected abstract Uri getDataUri();
  protected abstract String getContactIdColumnOfData();
  protected abstract String getDataRawIdColumn();
  protected abstract String getData1Column();
  protected abstract String getDataTypeColumn();
  protected abstract String getDisplayNameColumnOfData();
  protected abstract String getPrimaryColumn();
  protected abstract Uri getPhoneUri();
  protected abstract String getRawIdColumn();
  protected abstract String getPhoneContactIdColumn();
  protected abstract String getPhoneNumberColumn();
  protected abstract String getPhoneTypeColumn();
  protected abstract Uri getEmailUri();
  protected abstract String getLabelNameColumn();
  protected abstract String getNumberColumn();
  protected abstract String getTagColumn();

  protected abstract String getIccAdnUriString();

  /**
   * Synchronized so concurrent first calls create only one instance; later calls return the cached
   * one without checking the SDK again.
   */
  public synchronized static ContactAdapter getInstance()
  {
    if (null == instance)
    {
      // Build.VERSION.SDK holds the level as a string; for example "8" parses to 8 and selects
      // ContactsProviderAdapter, while "3" selects LegacyContactAdapter.
      int release = Integer.parseInt(Build.VERSION.SDK);

      if (release > 4)
      {
        Log.i("NativeContactAdapter", "release > 4 = " + release);
        instance = new ContactsProviderAdapter();
      }
      else
      {
        Log.i("NativeContactAdapter", "release <= 4 = " + release);
        instance = new LegacyContactAdapter();
      }
    }
    return instance;
  }
}
