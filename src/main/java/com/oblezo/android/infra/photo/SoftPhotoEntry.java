package com.oblezo.android.infra.photo;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * Cache entry for a photo loaded by PhotoManager; the bitmap is softly held.
 */
public final class SoftPhotoEntry {

    /**
     * The state of the photo: 0 = not queued, 1 = queued, 2 = loaded.
     */
    public int state;

    /**
     * The loaded bitmap; this is only valid if state is 2 (complete).
     */
    public SoftReference<Bitmap> bitmap;
}
