/*
 * Tests MediaUtils against a fake media store. Images is registered under MediaStore's authority,
 * records each inserted _data path, and serves rows and files by the 1-based id it hands out. One
 * test saves a 2000x1000 bitmap, then resizes a saved copy that carries a 90-degree EXIF
 * orientation, checking sizes by decoding only the image bounds. The other tests check the voice
 * recorder's settings through Robolectric's shadow of MediaUtils' static recorder, and how
 * ContentType.fromMimeType classifies file names.
 */
package com.oblezo.android.pico.contentsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.oblezo.android.infra.AppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * An image saved and registered in the media store, shrunk under 1024 pixels and turned by its
 * EXIF orientation; file names classified by their MIME type.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    /** The media store's image rows for the test: _id and _data, and the file behind each. */
    public static final class Images extends ContentProvider {
        /**
         * Index i holds the file for row id i + 1. Inserts only append, so ids run 1, 2, 3 in
         * insert order.
         */
        final List<String> paths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = 0; i < paths.size(); i++) {
                // A row matches when the URI's last segment is its id, or when the first selection
                // argument equals its path. For example, after two inserts, a URI ending in 2
                // yields {2, second path}.
                boolean byId = uri.getLastPathSegment().equals(String.valueOf(i + 1));
                if (byId || (args != null && paths.get(i).equals(args[0]))) {
                    cursor.addRow(new Object[] {i + 1, paths.get(i)});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The new id is the list size after the append, so the first insert returns the
            // content URI followed by /1.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Turns the id back into a list index and opens that file read-only.
            File file = new File(paths.get((int) ContentUris.parseId(uri) - 1));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports JPEG, whichever row it names.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Images images;
    private Activity activity;

    @Before
    public void setUp() {
        // A started activity supplies the context MediaUtils needs. AppContext and the provider
        // are in place before any test runs.
        activity = Robolectric.setupActivity(Activity.class);
        AppContext.init(activity.getApplication(), false);
        images = Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
    }

    /**
     * The image's width and height. Robolectric's scaling is off by a few pixels, so a shrunk side
     * is checked against the step before (1280) and after (819).
     */
    private static int[] size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so outWidth and outHeight are filled without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[] {options.outWidth, options.outHeight};
    }

    /** Off the main thread, as the drawing's upload task does: Picasso refuses the main one. */
    private static <T> T inBackground(Callable<T> call) throws Exception {
        // Blocks until the call finishes, so the caller sees its result or its failure, which is
        // wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void savedImageIsRegisteredShrunkAndTurned() throws Exception {
        final Bitmap drawing = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        Uri uri = inBackground(new Callable<Uri>() {
            @Override
            public Uri call() {
                return MediaUtils.saveBitmap(activity, drawing);
            }
        });
        // Saving inserts exactly one row, and the returned URI carries id 1.
        assertEquals(1, images.paths.size());
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), uri);
        String path = MediaUtils.getFilePath(activity, uri);
        assertTrue(path, path.matches(".*/App folder name/images/AC-\\d+\\.jpg"));
        // 2000x1000 divided by 1.25 until both sides are within 1024, written over the original
        int[] shrunk = size(path);
        // 2000 / 1.25 gives 1600, then 1280, then 1024. The lower bound 819 is the step after
        // 1024. The height, 1000 divided the same number of times, comes to about 512, so it stays
        // under 600.
        assertTrue(shrunk[0] <= 1024 && shrunk[0] > 819 && shrunk[1] < 600);

        // a camera picture taken on its side: the copy is shrunk, then turned by 90 degrees
        final Uri sideways = MediaUtils.saveBitmap(activity.getApplication(), drawing);
        ExifInterface exif = new ExifInterface(MediaUtils.getFilePath(activity, sideways));
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Thread.sleep(2); // the copy's name is the time in milliseconds
        Uri turned = inBackground(new Callable<Uri>() {
            @Override
            public Uri call() {
                return MediaUtils.resizeImage(activity, sideways, true);
            }
        });
        // There are three rows: the first drawing, the sideways save, and the resized copy that
        // resizeImage registers.
        assertEquals(3, images.paths.size());
        String turnedPath = MediaUtils.getFilePath(activity, turned);
        int[] turnedSize = size(turnedPath);
        // After the 90-degree turn the long side is the height, so the two checks swap. The
        // sideways original keeps its 2000-pixel width, because the copy goes to a new file.
        assertTrue(turnedSize[1] <= 1024 && turnedSize[1] > 819 && turnedSize[0] < 600);
        assertEquals(2000, size(MediaUtils.getFilePath(activity, sideways))[0]);
    }

    @Test
    public void voiceRecordingIsMonoAacAt256Kbps() {
        // Starting returns the path being recorded to, and stopping returns the same path.
        String path = MediaUtils.toggleRecording(activity, true);
        // The recorder is read from MediaUtils' static field named "recorder".
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getStaticField(MediaUtils.class, "recorder"));
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(1, recorder.getAudioChannels());
        assertEquals(256000, recorder.getAudioEncodingBitRate());
        assertEquals(path, MediaUtils.toggleRecording(activity, false));
    }

    @Test
    public void mimeTypesClassified() {
        // The extension is matched without regard to case and to any path before it. "mp4a" counts
        // as an audio recording, apart from other audio.
        assertEquals(ContentType.IMAGE, ContentType.fromMimeType("/sdcard/a.JPG"));
        assertEquals(ContentType.AUDIO, ContentType.fromMimeType("a.mp3"));
        assertEquals(ContentType.AUDIO_RECORDING, ContentType.fromMimeType("AC-1.mp4a"));
        assertEquals(ContentType.VIDEO, ContentType.fromMimeType("a.avi"));
        // a category with no type of its own, an unknown extension and none at all
        assertEquals(ContentType.OTHER, ContentType.fromMimeType("a.txt"));
        assertEquals(ContentType.OTHER, ContentType.fromMimeType("a.xyz"));
        assertEquals(ContentType.OTHER, ContentType.fromMimeType("readme"));
    }
}
