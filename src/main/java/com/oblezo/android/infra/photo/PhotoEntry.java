package com.oblezo.android.infra.photo;

import android.graphics.Bitmap;

/**
 * Cache entry for a photo loaded by PhotoLoader.
 */
public final class PhotoEntry {

  /**
   * The state of the photo: 0 = not queued, 1 = queued, 2 = loaded.
   */
  public int state;

  /**
   * The loaded bitmap; this is only valid if state is 2 (complete).
   */
  public Bitmap bitmap = null;

}
