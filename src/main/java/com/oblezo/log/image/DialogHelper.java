package com.oblezo.log.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.oblezo.android.infra.AppContext;

import java.io.ByteArrayOutputStream;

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

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /** The bitmap with rounded corners, as a drawable. */
    public static BitmapDrawable roundCorners(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), com.oblezo.log.ui.DialogHelper.getRoundedBitmap(bitmap));
    }

    /** The bitmap as PNG bytes. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /** Lets go of the images that the view shows. */
    public static void cleanUpImageView(Context context, ImageView view) {
        view.setBackgroundDrawable(null);
        view.setImageDrawable(null);
    }
}
