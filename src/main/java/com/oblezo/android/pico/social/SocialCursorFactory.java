/*
 * Supplies contact-photo cursors from the social contact record store. query uses only the list
 * argument, passing it to ContactRecordStore.buildCursor, and ignores the context, string and map.
 */
package com.oblezo.android.pico.social;

import android.content.Context;
import android.database.Cursor;

import com.oblezo.android.infra.photo.ContactPhotoQuery;

import java.util.ArrayList;
import java.util.HashMap;

public final class SocialCursorFactory implements ContactPhotoQuery
{

    public SocialCursorFactory()
    {
    }

    public final Cursor query(Context context, ArrayList arraylist, String s, HashMap hashmap)
    {
        return ContactRecordStore.getInstance().buildCursor(arraylist);
    }
}
