package com.oblezo.android.infra.photo;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The source that PhotoManager's loader thread reads photos from.
 */
public interface ContactPhotoQuery {

    /**
     * @param filesId the photo ids to load
     * @param key the source the ids belong to
     * @param dbCache when not null, filled with each returned row id mapped to the requested ids
     *            that it answers
     * @return rows of (photo id, photo bytes), or null
     */
    Cursor query(Context context, ArrayList<String> filesId, String key, HashMap<String, List<String>> dbCache);
}
