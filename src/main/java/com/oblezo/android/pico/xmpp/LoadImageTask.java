/*
 * Reads the picked image's bytes in the background and decodes them to a bitmap; on the UI thread
 * it hands the image view and URI to access$1300, then shows the bitmap.
 */
package com.oblezo.android.pico.xmpp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.contentsharing.MediaUtils;

/**
 * Shows the picked image, sized to the screen.
 */
final class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
    final XmppAttachingActivity activity;

    LoadImageTask(XmppAttachingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Bitmap doInBackground(Void... params) {
        byte[] bytes = MediaUtils.readUriBytes(activity, activity.mediaUri);
        // Unreadable bytes give null, and decodeByteArray also returns null for data it cannot
        // decode.
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        ImageView view = (ImageView) activity.findViewById(ViewIds.attach_image);
        // Called even when decoding failed; the bitmap is set only when there is one, so a failed
        // load leaves the view as access$1300 left it.
        XmppAttachingActivity.access$1300(activity, view, activity.mediaUri);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
