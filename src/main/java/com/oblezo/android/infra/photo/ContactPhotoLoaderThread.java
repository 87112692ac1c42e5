/*
 * Loads photos in the background for PhotoManager. On each LOAD_IMAGES message it picks the
 * pending views' keys whose entries are still unqueued and queries the manager's source for each
 * source string. It decodes each returned blob into manager.loadedPhotos and gives keys no row
 * answered an empty loaded entry. Finally it posts REPEAT_PROCESSING so the UI thread assigns the
 * bitmaps.
 */
package com.oblezo.android.infra.photo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Loads raw photo blobs for the pending keys on a background thread and
 * decodes them into the manager's cache.
 */
final class ContactPhotoLoaderThread extends HandlerThread implements Handler.Callback {

  private final Context context;
  private Handler handler;
  final PhotoManager manager;

  /**
   * Holds the keys picked up by the current pass. Each answered row removes its key, so whatever
   * remains after the queries received no row.
   */
  private final ArrayList<PhotoKey> pendingRequests = new ArrayList<PhotoKey>();

  public ContactPhotoLoaderThread(PhotoManager manager, Context context) {
    super("ContactPhotoLoader");
    this.manager = manager;
    this.context = context;
  }

  /**
   * The handler is built lazily on this thread's looper. getLooper() waits for the looper, so
   * start() must run before the first request.
   */
  public final void requestLoad() {
    if (handler == null) {
      handler = new Handler(getLooper(), this);
    }
    handler.sendEmptyMessage(LOAD_IMAGES);
  }

  /** Message codes: loading on this thread, processing on the UI thread. */
  private static final int REPEAT_PROCESSING = 2;
  private static final int LOAD_IMAGES = 0;

  /**
   * Maps each pending photo id of source k to its requested size. If two pending keys share an id,
   * the later one's size wins.
   */
  private HashMap<String, Integer> collectIdsFor(String k) {
    HashMap<String, Integer> targetIds = new HashMap<String, Integer>();
    for (PhotoKey key : pendingRequests) {
      if (key.source.equals(k)) {
        targetIds.put(key.getPhotoId(), key.size);
      }
    }
    return targetIds;
  }

  /**
   * Runs one query for the given domain. The query fills dbCache with each row id and the request
   * ids it answers, so one row can settle several keys.
   */
  private void queryAndApply(HashMap<String, Integer> ids, String key, String domain) {
    Set<String> photoIds = ids.keySet();
    ArrayList<String> filesId = new ArrayList<String>();
    for (String id : photoIds) {
      filesId.add(id);
    }

    Cursor cursor = null;
    try {
      HashMap<String, List<String>> dbCache = new HashMap<String, List<String>>();
      cursor = manager.cursorSource.query(context, filesId, domain, dbCache);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          String key2 = String.valueOf(cursor.getLong(0));
          byte[] imageBytes = cursor.getBlob(1);

          for (String pk : dbCache.get(key2)) {
            PhotoKey photoId = new PhotoKey(pk, key);
            // Copying the requested size makes toString match the pending key, for example
            // ",42,-1", so both the cache put and the removal hit that key.
            photoId.size = ids.get(pk);

            // While paused nothing enters the cache, but the key still leaves pendingRequests.
            if (!manager.paused) {
              SoftPhotoEntry entry = new SoftPhotoEntry();
              entry.state = 2;
              if (imageBytes != null) {
                try {
                  Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length,
                      manager.decodeOptions);
                  entry.bitmap = new SoftReference<Bitmap>(bitmap);
                } catch (OutOfMemoryError ex) {
                  // The entry stays without a bitmap
                }
              }
              manager.loadedPhotos.put(photoId.toString(), entry);
            }
            pendingRequests.remove(photoId);
          }
        }
      }
      
      // Ids listed under "-1" were resolved to having no photo, so they get a loaded entry with no
      // bitmap.
      List<String> nvs = dbCache.get("-1");
      if(nvs!=null) {
        for (String pk : nvs) {
          PhotoKey photoId = new PhotoKey(pk, key);
          if (!manager.paused) {
            SoftPhotoEntry entry = new SoftPhotoEntry();
            entry.state = 2;
            manager.loadedPhotos.put(photoId.toString(), entry);
          }
          pendingRequests.remove(photoId);
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Load the images from provider.
   */
  @Override
  public final boolean handleMessage(Message msg) {

    // Each pass starts fresh. Only entries still in state 0 are taken and set to 1, so a key
    // queued earlier is not queried twice.
    pendingRequests.clear();

    for (PhotoKey key : manager.pendingViews.values()) {
      // Check if the key is not processed
      SoftPhotoEntry entry = manager.loadedPhotos.get(key.toString());
      if (entry != null && entry.state == 0) {
        // Add the key to the pending requests queue
        entry.state = 1;
        pendingRequests.add(key);
      }
    }

    for (String k : manager.pendingKeys) {
      
      HashMap<String, Integer> ids = collectIdsFor(k);

      // The empty source is tried in three domains in turn. collectIdsFor is called again before
      // the second and third query, so keys answered earlier drop out.
      if (k.equals("")) {
        queryAndApply(ids, k, "NATIVE");
        queryAndApply(collectIdsFor(k), k, "");
        queryAndApply(collectIdsFor(k), k, "SOCIAL");
        continue;
      }

      Set<String> photoIds = ids.keySet();
      ArrayList<String> filesId = new ArrayList<String>();
      for (String id : photoIds) {
        filesId.add(id);
      }

      Cursor cursor = null;
      try {
        cursor = manager.cursorSource.query(context, filesId, k, null);
        if (cursor != null) {
          while (cursor.moveToNext()) {
            Long photoId = cursor.getLong(0);
            byte[] imageBytes = cursor.getBlob(1);

            PhotoKey photoKey = new PhotoKey(photoId, k);
            photoKey.size = ids.get(photoId.toString());

            if (!manager.paused) {
              SoftPhotoEntry entry = new SoftPhotoEntry();
              entry.state = 2;

              if (imageBytes != null) {
                try {
                  Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length,
                      manager.decodeOptions);
                  entry.bitmap = new SoftReference<Bitmap>(bitmap);
                } catch (OutOfMemoryError ex) {
                  // The entry stays without a bitmap
                }
              }

              manager.loadedPhotos.put(photoKey.toString(), entry);
            }

            pendingRequests.remove(photoKey);
          }
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }

    // Unanswered keys get a loaded entry without a bitmap, so the UI thread shows the fallback and
    // does not queue them again.
    int count = pendingRequests.size();
    for (int i = 0; i < count; i++) {
      PhotoKey key = pendingRequests.get(i);
      if (!manager.paused) {
        SoftPhotoEntry entry = new SoftPhotoEntry();
        entry.state = 2;
        manager.loadedPhotos.put(key.toString(), entry);
      }
    }

    // This code 2 must equal PhotoManager's own REPEAT_PROCESSING, which its handleMessage runs on
    // the UI thread.
    manager.handler.sendEmptyMessage(REPEAT_PROCESSING);
    return true;
  }
}
