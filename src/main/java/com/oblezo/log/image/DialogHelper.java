package com.oblezo.log.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.oblezo.android.infra.AppContext;

/**
 * Image helpers of the screens.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * @return the image in the bytes scaled to width x height, or null when they hold none
     */
    public static BitmapDrawable resize(byte[] bytes, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(AppContext.getContext().getResources(),
                Bitmap.createScaledBitmap(bitmap, width, height, true));
    }
}
