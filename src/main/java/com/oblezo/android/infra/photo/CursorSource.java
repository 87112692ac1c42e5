/*
 * Supplies the photo id and blob cursor that PhotoLoaderIcsThread reads.
 */
package com.oblezo.android.infra.photo;

import android.database.Cursor;

public interface CursorSource {
  public Cursor getCursor();
}
