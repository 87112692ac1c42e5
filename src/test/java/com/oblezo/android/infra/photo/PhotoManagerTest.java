/*
 * Tests photo loading for contact images under Robolectric. One test stores a 4x4 red PNG in a
 * test contacts provider and has a PhotoManager load it into an ImageView. It pumps the main
 * looper until the photo shows, deletes the row, and expects a second view to show the photo at
 * once. Another test reads display-photo bytes and expects no CloseGuard errors. The last sets
 * PhotoLoader's fields by hand and feeds messages to its handlers to follow one photo from queued
 * to failed decode.
 */
package com.oblezo.android.infra.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.widget.ImageView;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.contacts.TestContactsProvider;
import com.oblezo.android.pico.DrawableIds;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class PhotoManagerTest {

    /** Whether the view shows the contact's 4x4 red photo rather than the fallback. */
    private static boolean showsPhoto(ImageView view) {
        // Any drawable that is not a BitmapDrawable counts as no photo, so the width and pixel
        // checks never touch a null bitmap.
        Bitmap shown = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
        // Width 4 and a red first pixel are what the encoded test photo decodes back to, so any
        // other image fails this check.
        return shown != null && shown.getWidth() == 4 && shown.getPixel(0, 0) == Color.RED;
    }

    @Test
    public void aPhotoIsLoadedOnceThenServedFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context, false);
        TestContactsProvider provider = TestContactsProvider.install();
        long ann = provider.addContact("Ann", "ann@example.org");
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The provider gets encoded PNG bytes, as a real photo row would hold, so the loader has
        // to decode them.
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        long photoId = provider.addData(ann, Photo.CONTENT_ITEM_TYPE, png.toByteArray(), null);

        PhotoManager manager = new PhotoManager(context, DrawableIds.ic_contact, new ContactCursorProvider());
        ImageView first = new ImageView(context);
        manager.loadPhoto(first, photoId);
        // Straight after loadPhoto the photo is not shown yet, which proves the load finishes
        // asynchronously.
        assertFalse(showsPhoto(first));
        // Polls up to 200 times with 10 ms sleeps, about 2 s in all, idling the main looper each
        // round so results posted from the loader thread reach the view.
        for (int i = 0; i < 200 && !showsPhoto(first); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(showsPhoto(first));

        // the row is gone from the provider: a second view gets the photo from the cache, at once
        provider.delete(android.provider.ContactsContract.Data.CONTENT_URI, "_id = ?",
                new String[] { String.valueOf(photoId) });
        ImageView second = new ImageView(context);
        manager.loadPhoto(second, photoId);
        // No looper idling happens here, so the photo must be set inside loadPhoto itself.
        assertTrue(showsPhoto(second));
        manager.shutdown();

        provider.setDisplayPhoto(ann, new byte[] { 7, 8 });
        assertArrayEquals(new byte[] { 7, 8 }, PhotoLoader.readDisplayPhoto(ann));
        // An id without a stored display photo reads as null rather than an empty array.
        assertNull(PhotoLoader.readDisplayPhoto(ann + 1));
    }

    @Test
    public void readingADisplayPhotoLeavesNoFileOpen() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        TestContactsProvider provider = TestContactsProvider.install();
        long ann = provider.addContact("Ann", "ann@example.org");
        provider.setDisplayPhoto(ann, new byte[] { 7, 8 });
        // Clearing earlier CloseGuard reports makes the check below see only what this read leaves
        // behind.
        ShadowCloseGuard.reset();
        assertArrayEquals(new byte[] { 7, 8 }, PhotoLoader.readDisplayPhoto(ann));
        assertTrue(ShadowCloseGuard.getErrors().isEmpty());
    }

    @Test
    public void photoLoaderWaitsWhilePausedQueuesAPhotoAndLoadsABadBlobAsNone() {
        PhotoLoader loader = new PhotoLoader();
        // a load asked for while paused, before any loader thread, starts none
        loader.paused = true;
        // A paused loader still reports the message as handled.
        assertTrue(loader.handleMessage(Message.obtain(null, PhotoLoader.LOAD_REQUEST)));
        loader.paused = false;
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        loader.pendingViews = new ConcurrentHashMap<ImageView, Long>(Collections.singletonMap(view, 5L));
        loader.loadedPhotos = new ConcurrentHashMap<Long, PhotoEntry>();
        loader.handler = new Handler(Looper.getMainLooper());
        // A non-empty bitmap goes in first, so the null bitmap checked below shows the placeholder
        // really replaced it.
        view.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // the first pass shows the (empty) placeholder and queues the photo
        assertTrue(loader.handleMessage(Message.obtain(null, PhotoLoader.REPEAT_PROCESSING)));
        assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
        assertEquals(0, loader.loadedPhotos.get(5L).state);

        // its blob is no picture, which decodes to null as on a device: the photo is loaded as none
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // data15 is the column that ContactsContract uses for a photo row's blob, keyed here by
        // the photo id 5.
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "data15" });
        cursor.addRow(new Object[] { 5L, new byte[] { 1, 2, 3 } });
        loader.cursorSource = () -> cursor;
        loader.contactIds = new ConcurrentHashMap<Long, Long>(Collections.singletonMap(5L, -1L));
        // The thread's handler runs directly on the test thread with an empty message, so the load
        // completes before the asserts.
        assertTrue(new PhotoLoaderIcsThread(loader, null).handleMessage(Message.obtain()));
        assertEquals(2, loader.loadedPhotos.get(5L).state);
        assertNull(loader.loadedPhotos.get(5L).bitmap);
    }
}
