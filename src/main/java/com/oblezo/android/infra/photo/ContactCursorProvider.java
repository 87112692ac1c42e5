/*
 * Builds a content query for the photo blobs of the given row ids from ContactAdapter's data URI,
 * sorted newest row id first, and records in dbCache that each id answers its own request.
 */
package com.oblezo.android.infra.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.oblezo.android.infra.contacts.ContactAdapter;
import com.oblezo.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Queries the photo blobs of contact rows by their row ids.
 */
public final class ContactCursorProvider implements ContactPhotoQuery {

  public ContactCursorProvider() {
    // Column 0 must be the row id and column 1 the blob, because the loader reads the columns by
    // index.
    projection = new String[] {
        ContactAdapter.getInstance().rowIdColumn, 
        ContactAdapter.getInstance().photoBlobColumn };
  }
  
  @Override
  public final Cursor query(Context context, ArrayList<String> filesId, String key,
      HashMap<String, List<String>> dbCache) {

    Cursor cursor = null;
    
    ContentResolver r = context.getContentResolver();
    StringBuilder where = new StringBuilder();
    
    where.setLength(0);
    where.append(ContactAdapter.getInstance().rowIdColumn + "" + " IN (");
    
    // One placeholder per id, with the ids bound as arguments; for example, three ids give "IN
    // (?,?,?)".
    for (int i = 0; i < filesId.size(); i++) {
      if (i != 0) {
        where.append(',');
      }
      where.append('?');
    }
    where.append(')');
    // A native photo row answers the request for its own id
    if (dbCache != null) {
      for (String id : filesId) {
        List<String> keys = new ArrayList<String>();
        keys.add(id);
        dbCache.put(id, keys);
      }
    }

    try {
      String[] args = filesId.toArray(noArgs);
      // A query that throws leaves the cursor null, and callers then treat the request as having
      // no rows.
      cursor = r.query(ContactAdapter.getInstance().dataUri, projection, where.toString(), args, ContactAdapter
          .getInstance().rowIdColumn + " DESC");
      if (cursor != null) {
        LogUtils.logDebug("PhotoLoderNative", "loadPhoto cursor size: " + cursor.getCount());
      }
    } catch (Exception e) {
    }

    return cursor;
  }
  
  private final String[] projection;
  private static final String[] noArgs = new String[0];
}
