package com.oblezo.android.pico.upc;

import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.oblezo.log.image.DialogHelper;

/**
 * Reads a picked or taken picture off the UI thread, then shows it as the contact's photo and keeps
 * its bytes for the save.
 */
final class LoadImageTask extends AsyncTask<Void, Void, byte[]> {
    final AddContactActivity activity;
    final Uri uri;

    LoadImageTask(final AddContactActivity addcontactactivity, final Uri uri) {
        this.activity = addcontactactivity;
        this.uri = uri;
    }

    @Override
    protected final byte[] doInBackground(final Void... params) {
        return this.activity.readUriBytes(this.uri);
    }

    @Override
    protected final void onPostExecute(final byte[] bytes) {
        // A picture that can't be read or decoded leaves the photo as it was.
        final BitmapDrawable photo = bytes == null ? null
                : DialogHelper.resize(bytes, this.activity.imageSize, this.activity.imageSize);
        if (photo != null) {
            this.activity.photoBytes = bytes;
            this.activity.showContactImage(this.activity.photoView, photo);
        }
    }
}
