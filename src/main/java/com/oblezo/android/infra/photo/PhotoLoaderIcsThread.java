/*
 * Loads photos in the background for PhotoLoader. On each LOAD_IMAGES message it queues the
 * unprocessed ids of the pending views and reads every row of the owner's cursor, preferring the
 * contact's display photo over the row's blob. It masks each decoded picture through the owner's
 * shared canvas and stores copies in owner.loadedPhotos, then posts REPEAT_PROCESSING to the
 * owner's handler.
 */
package com.oblezo.android.infra.photo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Loads photo blobs on a background thread, preferring the contacts' display
 * photos, and masks them into the owner's cache.
 */
final class PhotoLoaderIcsThread extends HandlerThread implements Handler.Callback {

  private final Context context;
  private final ArrayList<Long> pendingPhotoIds = new ArrayList<Long>();
  private final ArrayList<String> pendingIdStrings = new ArrayList<String>();
  private Handler handler;
  final PhotoLoader owner;

  public PhotoLoaderIcsThread(PhotoLoader owner, Context context) {
    super("PhotoLoaderICSThread");
    this.owner = owner;
    this.context = context;
  }

  /**
   * getLooper() waits until start() has run the looper, so the owner starts the thread before the
   * first request.
   */
  public final void requestLoad() {
    if (handler == null) {
      handler = new Handler(getLooper(), this);
    }
    handler.sendEmptyMessage(LOAD_IMAGES);
  }

  /** Message code handled on this thread. */
  private static final int LOAD_IMAGES = 0;

  /**
   * Load the images from provider.
   */
  @Override
  public final boolean handleMessage(Message msg) {

    pendingPhotoIds.clear();
    pendingIdStrings.clear();

    final Collection<Long> allPhotos = owner.pendingViews.values();
    for (Long photoKey : allPhotos) {
      // Check if the photoKey is not processed
      PhotoEntry entry = owner.loadedPhotos.get(photoKey);
      // Only state 0 entries are taken and set to 1, so a photo queued by an earlier pass is not
      // requested again.
      if (entry != null && entry.state == 0) {
        // Add the photoKey to the pending requests queue
        entry.state = 1;
        pendingPhotoIds.add(photoKey);
        pendingIdStrings.add(photoKey.toString());
      }
    }

    Cursor cursor = null;

    try {
      cursor = owner.cursorSource.getCursor();
      if (cursor != null) {
        while (cursor.moveToNext()) {
          Long photoID = cursor.getLong(0);

          byte[] imageBytes = null;
          // A contact id of zero or more means the contact's display photo is read first. The
          // row's blob is used only when that read yields null.
          Long contactId = owner.contactIds.get(photoID);
          if (contactId >= 0) {
            imageBytes = PhotoLoader.readDisplayPhoto(contactId);
          }

          if (imageBytes == null) {
            imageBytes = cursor.getBlob(1);
          }

          if (!owner.paused) {
            PhotoEntry entry = new PhotoEntry();
            entry.state = 2;
            if (imageBytes != null) {
              try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length,
                    owner.decodeOptions);
                // A blob that is no picture decodes to null: the entry stays without a bitmap
                if (bitmap != null) {
                  // The composite and its canvas are made once, sized by the first decoded
                  // picture, and reused for every later photo.
                  if (owner.composite == null) {
                    owner.composite = Bitmap.createBitmap(
                        bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    owner.canvas = new Canvas(owner.composite);
                  }
                  owner.paint.setXfermode(owner.xferSource);
                  Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                  // The photo is scaled into destRect with the source mode, then the mask is drawn
                  // over it with the mask mode through matrix.
                  owner.canvas.drawBitmap(bitmap, srcRect, owner.destRect, owner.paint);
                  owner.paint.setXfermode(owner.xferMask);
                  owner.canvas.drawBitmap(owner.mask, owner.matrix, owner.paint);
                  // The copy is needed because the shared composite is redrawn for the next row.
                  // Without it, every entry would hold the same changing bitmap.
                  entry.bitmap = owner.composite.copy(Bitmap.Config.ARGB_8888, false);
                }
              } catch (OutOfMemoryError ex) {
                // The entry stays without a bitmap
              }
            }
            owner.loadedPhotos.put(photoID, entry);
          }
          pendingPhotoIds.remove(photoID);
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    // Ids that got no row receive an empty loaded entry, so the owner shows the placeholder
    // instead of queuing them again.
    int count = pendingPhotoIds.size();
    for (int i = 0; i < count; i++) {
      Long photoId = pendingPhotoIds.get(i);
      if (!owner.paused) {
        PhotoEntry entry = new PhotoEntry();
        entry.state = 2;
        owner.loadedPhotos.put(photoId, entry);
      }
    }

    owner.handler.sendEmptyMessage(PhotoLoader.REPEAT_PROCESSING);
    return true;
  }
}
