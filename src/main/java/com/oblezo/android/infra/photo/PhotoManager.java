package com.oblezo.android.infra.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.oblezo.log.ui.DialogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asynchronously loads contact photos and maintains a cache of photos.
 */
public final class PhotoManager implements Handler.Callback {

  /** Resource id of the fallback photo */
  private final int defaultResId;

  /**
   * Views waiting for their photo, mapped to the key of the photo each one
   * shows.
   */
  protected final ConcurrentHashMap<ImageView, PhotoKey> pendingViews;

  private static PhotoManager instance = null;

  /**
   * Maps photo keys to their cache entries.
   */
  protected final ConcurrentHashMap<String, SoftPhotoEntry> loadedPhotos;

  /**
   * Sources that have photos waiting to be loaded.
   */
  protected final List<String> pendingKeys;

  protected final Context context;

  protected boolean paused;
  protected boolean loadScheduled;
  protected ContactPhotoLoaderThread loaderThread;
  ContactPhotoQuery cursorSource;

  /* Bitmap creation flags */
  protected BitmapFactory.Options decodeOptions;
  private boolean roundCorners = false;

  final Handler handler = new Handler(this);

  /** The photo cache made last, or null after its shutdown. */
  public static PhotoManager getInstance() {
    return instance;
  }

  public PhotoManager(Context context, int defaultPhotoRes, ContactPhotoQuery source) {

    pendingViews = new ConcurrentHashMap<ImageView, PhotoKey>();
    this.pendingKeys = new ArrayList<String>();
    loadedPhotos = new ConcurrentHashMap<String, SoftPhotoEntry>();
    this.context = context;
    this.cursorSource = source;

    instance = this;

    this.defaultResId = defaultPhotoRes;

    this.decodeOptions = new BitmapFactory.Options();
    this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    this.decodeOptions.inScaled = false;
  }

  private int resolveResId(PhotoKey key) {
    return (key.size != PhotoKey.DEFAULT_SIZE) ? key.size : defaultResId;
  }

  /**
   * Shows the cached or fallback photo for the key in the view, and queues a
   * load when the photo isn't cached yet.
   */
  private void showPhoto(ImageView view, PhotoKey key) {
    if (!key.isEmptySource() && (key.parsePhotoId() < 0)) {
      if (roundCorners) {
        view.setImageBitmap(DialogHelper.getRoundedBitmap(DialogHelper.loadBitmap(context, resolveResId(key))));
      } else {
        view.setImageResource(resolveResId(key));
      }
      pendingViews.remove(view);
    } else {
      if (!tryShowCached(view, key)) {
        if (!pendingKeys.contains(key.source)) {
          pendingKeys.add(key.source);
        }
        pendingViews.put(view, key);
        if (!paused) {
          // Send a request to start loading photos
          scheduleLoad();
        }
      } else {
        // The bitmap has loaded, remove the ImageView from the pending entries
        pendingViews.remove(view);
      }
    }
  }

  private boolean tryShowCached(ImageView view, PhotoKey key) {
    if (!key.isEmptySource() && (key.parsePhotoId() < 0)) {
      key.setPhotoId(-key.parsePhotoId());
    }
    SoftPhotoEntry entry = loadedPhotos.get(key.toString());
    if (entry == null) {
      // Add an entry for this photo to the cache
      entry = new SoftPhotoEntry();
      loadedPhotos.put(key.toString(), entry);
    } else if (entry.state == 2) {
      if (entry.bitmap == null) {
        if (roundCorners) {
          view.setImageBitmap(DialogHelper.getRoundedBitmap(DialogHelper.loadBitmap(context,
              resolveResId(key))));
        } else {
          view.setImageResource(resolveResId(key));
        }
        return true;
      } else {
        // The bitmap has loaded, provide it to the ImageView
        Bitmap bmp = entry.bitmap.get();
        if (bmp != null) {
          if (roundCorners) {
            view.setImageBitmap(DialogHelper.getRoundedBitmap(bmp));
          } else {
            view.setImageBitmap(bmp);
          }
          return true;
        }
        // The soft reference has been garbage collected, nullify
        entry.bitmap = null;
      }
    }
    // Make sure the view contains the fallback photo by default
    if (roundCorners) {
      view.setImageBitmap(DialogHelper.getRoundedBitmap(DialogHelper.loadBitmap(context,
          resolveResId(key))));
    } else {
      view.setImageResource(resolveResId(key));
    }
    // Reset the state to UNPROCESSED to make sure it can be queued
    entry.state = 0;
    return false;
  }

  /**
   * Puts a request for a photo on the queue.
   */
  private void scheduleLoad() {
    if (!loadScheduled) {
      // Indicate that a request has been submitted
      loadScheduled = true;
      handler.sendEmptyMessage(LOAD_REQUEST);
    }
  }

  /**
   * Make sure that any thread associated with this PhotoLoader is terminated.
   */
  public final void shutdown() {
    paused = true;
    if (loaderThread != null) {
      // Clean up any objects associated with the loader thread
      loaderThread.interrupt();
      loaderThread.quit();
      loaderThread = null;
    }
    // Clean up object references
    pendingViews.clear();
    loadedPhotos.clear();
    PhotoManager.instance = null;
  }

  public final synchronized void loadPhoto(final ImageView imageView, final Long photoId) {
    loadPhotoFrom(imageView, photoId, "");
  }

  public final void loadPhotoFrom(final ImageView imageView, final Long photoId,
      final String source) {
    PhotoKey key = new PhotoKey(photoId, source);
    showPhoto(imageView, key);
  }

  public final void loadPhotoSized(final ImageView imageView, final Long photoId,
      final String source, int customSize) {
    PhotoKey key = new PhotoKey(photoId, source);
    key.size = customSize;
    showPhoto(imageView, key);
  }

  /**
   * Loads the photo with the given id string from the default source.
   */
  public final synchronized void loadPhotoByKey(final ImageView imageView, final String key) {
    PhotoKey photoKey = new PhotoKey(key, "");
    showPhoto(imageView, photoKey);
  }

  public final void setRoundCorners(boolean value) {
    this.roundCorners = value;
  }

  /** Message codes handled on the UI thread. */
  private static final int REPEAT_PROCESSING = 2;
  private static final int LOAD_REQUEST = 1;
  private static final int CLEAR_PHOTO = 3;

  public final void pause() {
    this.paused = true;
  }

  public final void resume() {
    this.paused = false;
    if (!pendingViews.isEmpty()) {
      scheduleLoad();
    }
  }

  @Override
  public final boolean handleMessage(Message msg) {

    boolean processed = false;

    switch (msg.what) {
      // Loads the outstanding photo requests
      case LOAD_REQUEST: {
        loadScheduled = false;
        // Load the photos
        if (!paused) {
          if (loaderThread == null) {
            loaderThread = new ContactPhotoLoaderThread(this, context);
            loaderThread.start();
          }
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
          while (photos.hasNext()) {
            final ImageView view = photos.next();
            final PhotoKey key = pendingViews.get(view);
            
            if (tryShowCached(view, key)) {
              // The photo has been associated, remove the entry from the map
              photos.remove();
            }
          }
          // There are still more images that need to be associated
          if (!pendingViews.isEmpty()) {
            scheduleLoad();
          }
        }
        processed = true;
        break;
      }
      case CLEAR_PHOTO:
        Bundle data = msg.getData();
        String missingID = data.getString("photoID");

        Long photoId = (new PhotoKey(missingID)).parsePhotoId();
        if (photoId != -1) {
          Iterator<String> iterator = loadedPhotos.keySet().iterator();
          while (iterator.hasNext()) {
            PhotoKey key = new PhotoKey(iterator.next());

            if (key.equals(photoId)) {
              iterator.remove();
              loadedPhotos.remove(key);
            }
          }
        }
        processed = true;
        break;
    }

    return processed;
  }
}
