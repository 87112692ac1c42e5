package com.oblezo.android.infra.photo;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.oblezo.android.infra.AppContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asynchronously loads contact photos and maintains a cache of photos.
 */
public final class PhotoLoader implements Handler.Callback {

  CursorSource cursorSource;

  /**
   * Views waiting for their photo, mapped to the id of the photo each one
   * shows.
   */
  ConcurrentHashMap<ImageView, Long> pendingViews;

  /**
   * Maps photo ids to their cache entries.
   */
  ConcurrentHashMap<Long, PhotoEntry> loadedPhotos;

  /** Maps photo ids to the contact ids whose display photos are tried first. */
  ConcurrentHashMap<Long, Long> contactIds;

  /** The context to load the photo in */
  private Context context;

  boolean paused;

  private boolean loadScheduled;

  /** The fallback photos, picked by photo id: one empty one, so a view shows none until its own loads. */
  private Bitmap[] placeholders = new Bitmap[1];
  private PhotoLoaderIcsThread loaderThread;

  Handler handler;

  BitmapFactory.Options decodeOptions;

  Paint paint;

  Bitmap composite;
  Bitmap mask;

  Canvas canvas;

  Matrix matrix;
  Rect destRect;

  PorterDuffXfermode xferSource;
  PorterDuffXfermode xferMask;

  @Override
  public final boolean handleMessage(Message msg) {

    boolean processed = false;

    switch (msg.what) {
      // Loads the outstanding photo requests
      case LOAD_REQUEST: {
        loadScheduled = false;
        // Load the photos
        if (!paused && loaderThread == null) {
          loaderThread = new PhotoLoaderIcsThread(this, context);
          loaderThread.start();
        }
        if (loaderThread != null) {
          loaderThread.requestLoad();
        }
        processed = true;
        break;
      }
      // Processes the loaded photos and updates the photo views
      case REPEAT_PROCESSING: {
        // Go through the views that have photos pending, and assign the
        // photo if it has been loaded
        if (!paused) {
          final Iterator<ImageView> photos = pendingViews.keySet().iterator();
          int placeholderIndex = 0;

          while (photos.hasNext()) {
            final ImageView view = photos.next();
            long id = pendingViews.get(view);

            if (id < 0)
              id = -id;

            boolean handled = false;

            PhotoEntry entry = loadedPhotos.get(id);
            // Check if the photo is already loaded
            if (entry == null) {
              // Add an entry for this photo to the cache
              entry = new PhotoEntry();
              loadedPhotos.put(id, entry);
              // Make sure the view contains the fallback photo by default
              placeholderIndex = (int) Math.abs(id % placeholders.length);
              view.setImageBitmap(placeholders[placeholderIndex]);
              // Reset the state to UNPROCESSED to make sure it can be queued
              entry.state = 0;
            } else if (entry.state == 2) {
              if (entry.bitmap == null) {
                placeholderIndex = (int) Math.abs(id % placeholders.length);
                view.setImageBitmap(placeholders[placeholderIndex]);
                handled = true;
              } else {
                // The bitmap has loaded, provide it to the ImageView
                Bitmap bmp = entry.bitmap;
                if (bmp != null) {
                  view.setImageBitmap(bmp);
                  handled = true;
                } else {
                  entry.bitmap = null;
                  // Make sure the view contains the fallback photo by default
                  placeholderIndex = (int) Math.abs(id % placeholders.length);
                  view.setImageBitmap(placeholders[placeholderIndex]);
                  // Reset the state to UNPROCESSED to make sure it can be
                  // queued
                  entry.state = 0;
                }
              }
            } else {
              // Make sure the view contains the fallback photo by default
              placeholderIndex = (int) Math.abs(id % placeholders.length);
              view.setImageBitmap(placeholders[placeholderIndex]);
              // Reset the state to UNPROCESSED to make sure it can be queued
              entry.state = 0;
            }

            if (handled) {
              // The photo has been associated, remove the entry from the map
              photos.remove();
            }
          }
          // There are still more images that need to be associated
          if (!pendingViews.isEmpty() && !loadScheduled) {
            loadScheduled = true;
            handler.sendEmptyMessage(LOAD_REQUEST);
          }
        }
        processed = true;
        break;
      }
      case CLEAR_PHOTO:
        long id = msg.getData().getLong("photoID");

        Iterator<Long> iterator = loadedPhotos.keySet().iterator();
        while (iterator.hasNext()) {
          Long photoId = iterator.next();
          if (photoId == id) {
            iterator.remove();
            loadedPhotos.remove(photoId);
          }
        }
        processed = true;
        break;
    }

    return processed;
  }

  public static byte[] readDisplayPhoto(long contactId) {
    Uri photoUri = null;

    byte[] bytes = null;
    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
    photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
    try (AssetFileDescriptor fd = AppContext.getInstance().getContentResolver()
        .openAssetFileDescriptor(photoUri, "r");
        FileInputStream fis = fd.createInputStream()) {
      bytes = new byte[fis.available()];

      fis.read(bytes, 0, bytes.length);
    } catch (IOException e) {
      bytes = null;
    }
    return bytes;
  }

  final static int LOAD_REQUEST = 1;
  final static int REPEAT_PROCESSING = 2;
  final static int CLEAR_PHOTO = 3;

}
