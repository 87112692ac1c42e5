/*
 * Static helpers that move media between files, the MediaStore image table and the messaging
 * layer. buildFilePath names every new file under an app folder on external storage, and the
 * saving, copying and resizing methods write there and then register the result through
 * getOrInsertImageUri. getFilePath turns a content URI back into a path, and getMimeCategory
 * supplies the names ContentType turns into constants. Static state holds the image size limit,
 * the thumbnail height set by computeThumbHeight, and the recorder and path that toggleRecording
 * keeps between its start and stop calls.
 */
package com.oblezo.android.pico.contentsharing;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.engine.xmpp.store.ContentStore;
import com.oblezo.android.engine.xmpp.store.ConversationStore;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.net.HostPort;
import com.oblezo.log.LogUtils;
import com.squareup.picasso.Picasso;
import com.oblezo.ws.settings.LoginSettings;
import com.ixlator.android.cmms.CmmsApi;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class MediaUtils {
    /**
     * Longest side, in pixels, that resizeImage lets a bitmap keep; it is also used in place of a
     * zero dimension.
     */
    private static int maxImageDimension = 1024;
    /**
     * Holds 400 until computeThumbHeight replaces it with a third of the display height.
     */
    public static int thumbHeight = 400;
    /** Side in pixels of the attachment preview when there is no image to size it by. */
    public static final int DEFAULT_PREVIEW_SIZE = 400;
    /**
     * Path of the latest recording, set on each start and still returned by the stop call; null
     * before the first start.
     */
    private static String recordingPath = null;
    /**
     * Non-null only from a successful start until the matching stop or a failed prepare.
     */
    private static MediaRecorder recorder = null;

    /**
     * Skips null and swallows close exceptions, so cleanup in finally blocks does not replace the
     * result already computed.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the input unchanged unless the file's EXIF orientation is ROTATE_90, in which case
     * it returns a rotated copy; a missing tag reads as -1 and an unreadable file is ignored, both
     * leaving the bitmap as it was.
     */
    private static Bitmap rotateIfNeeded(Bitmap bitmap, String filePath) {
        Bitmap rotatedBitmap = bitmap;
        Matrix matrix = new Matrix();
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            LogUtils.logDebug("aaa", "orientation " + orientation);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.preRotate(90);
                    rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                default:
                }
        } catch (IOException e) {}
        return rotatedBitmap;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a new timestamped image path, registers it, then
     * resizes that same file in place to at most maxImageDimension per side at quality 80; returns
     * null if the file cannot be written. An Activity is also a Context, so only callers holding a
     * plain Context reach the overload below, which skips the resize.
     */
    public static Uri saveBitmap(Activity activity, Bitmap capturedBitmap) {
        String path = getFolderPath(activity, ContentType.IMAGE);
        File file = new File(path);
        Uri uri = null;
        try {
            FileOutputStream out = new FileOutputStream(file);

            try {
                capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                // Closed before registration so the whole JPEG is on disk when the media store and
                // the resize read it.
                out.close();
            }

            /* if the image taken with camera is too large we resize it to max dimension so it will not get up into out of memory excessions */
            uri = getOrInsertImageUri(activity, file);
            uri = resizeImage(activity, uri, false);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return uri;
    }

    /**
     * Same write and registration as the Activity overload, but the image keeps its full size.
     */
    public static Uri saveBitmap(Context context, Bitmap capturedBitmap) {
        String path = getFolderPath(context, ContentType.IMAGE);
        File file = new File(path);
        Uri uri = null;
        try {
            FileOutputStream out = new FileOutputStream(file);

            try {
                capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }

            uri = getOrInsertImageUri(context, file);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return uri;
    }

    /**
     * Copies the file behind srcUri byte for byte to a new path for the given type and registers
     * the copy through getOrInsertImageUri. A source or target that cannot be opened returns null
     * quietly; other I/O errors are printed and also return null.
     */
    public static Uri copyToType(Context context, Uri srcUri, ContentType type) {
        Uri destUri = null;
        File destFile = null;
        File srcFile = null;
        InputStream in = null;
        OutputStream out = null;

        srcFile = new File(getFilePath(context, srcUri));
        destFile = new File(buildFilePath(context, type));
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // Closed before registration so the copy is complete; the repeated close in finally
            // has no effect on a closed file stream and only matters on the failure paths.
            in.close();
            out.close();
            destUri = MediaUtils.getOrInsertImageUri(context, destFile);
        } catch (FileNotFoundException ex) {
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return destUri;
    }

    /**
     * Scales an image so neither side exceeds maxImageDimension and saves it as a quality-80 JPEG,
     * over the source file or, with createNewFile, at a new image path; returns the registered
     * URI, or null when saving fails. Only the bounds are read first, Picasso then decodes
     * straight to the target size with smaller retries, and the source's EXIF rotation is applied
     * before writing.
     */
    public static Uri resizeImage(Context context, Uri uri, boolean createNewFile) {
        Uri toReturn = null;
        float width;
        float height;
        Bitmap resized;
        String destFullPath;
        if (createNewFile) {
            destFullPath = buildFilePath(context, ContentType.IMAGE);
        } else {
            destFullPath = getFilePath(context, uri);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: fills outWidth and outHeight without allocating any pixel memory.
        options.inJustDecodeBounds = true;
        String srcFullPath = getFilePath(context, uri);
        BitmapFactory.decodeFile(srcFullPath, options);
        final float ratio = options.outHeight / (float) options.outWidth;
        LogUtils.logDebug("aaa", "ratio " + ratio);
        LogUtils.logDebug("aaa", "outHeight " + options.outHeight);
        LogUtils.logDebug("aaa", "outWidth " + options.outWidth);
        width = options.outWidth;
        height = options.outHeight;
        // Dividing both sides by the same factor keeps the aspect ratio. Example: 4000x3000 takes
        // seven divisions by 1.25 and ends near 838.9x629.1, decoded as 838x629.
        while ((height > maxImageDimension) || (width > maxImageDimension)) {
            height /= 1.25f;
            width /= 1.25f;
        }
        LogUtils.logDebug("aaa", "dstHeight " + height);
        LogUtils.logDebug("aaa", "dstWidth " + width);
        if (height == 0) {
            height = maxImageDimension;
        }
        if (width == 0) {
            width = maxImageDimension;
        }
        LogUtils.logDebug("aaa", "dstHeight final " + height);
        LogUtils.logDebug("aaa", "dstWidth final " + width);
        LogUtils.logDebug("aaa", "ratio final " + ((float) width / (float) height));
        // Each failed attempt cuts both sides by 1.25 and truncates, so 838x629 becomes 670x503,
        // then 536x402, for at most ten attempts.
        int tries = 10;
        resized = null;
        // shrink the target size after each failed decode
        while ((resized == null) && (tries > 0)) {
            try {
                // uri, dst width, dst height
                resized = Picasso.with(context).load(uri).resize((int) width, (int) height).get();
                // Picasso's get() blocks until decoding ends, so a null here is a finished attempt
                // that produced nothing.
                if (resized == null) {
                    width = (int) (width / 1.25f);
                    height = (int) (height / 1.25f);
                    tries--;
                }
            } catch (Throwable outOfMemoryError) {
                width = (int) (width / 1.25f);
                height = (int) (height / 1.25f);
                tries--;
            }
        }
        // Orientation is read from the source file now, before the write below may replace it; the
        // re-encoded JPEG carries no EXIF, so the rotation has to be baked into the pixels.
        resized = rotateIfNeeded(resized, srcFullPath);
        File dstFile = null;
        try {
            try {
                dstFile = new File(destFullPath);
                // A failure here is only logged; the FileOutputStream below creates or truncates
                // the file itself.
                dstFile.createNewFile();
            } catch (Throwable e) {
                LogUtils.logErrorException("CSUtils", "resizeImageUri: cant create file", e);

            }
            FileOutputStream out = new FileOutputStream(destFullPath);
            try {
                resized.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            resized.recycle();
            // When the source was overwritten and already registered, this returns its existing
            // URI instead of adding a row.
            toReturn = getOrInsertImageUri(context, dstFile);
        } catch (Exception e) {
            LogUtils.logErrorException("CSUtils", "resizeImageUri", e);
        }
        return toReturn;
    }

    /**
     * Looks up the image-table row whose DATA column equals the absolute path and returns its
     * content URI; with no row, it inserts one for an existing file and returns the insert result,
     * and for a missing file returns null. Example: a row with id 42 gives EXTERNAL_CONTENT_URI
     * with /42 appended.
     */
    public static Uri getOrInsertImageUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
        Uri contentUri = null;
        if (null == cursor || !cursor.moveToFirst()) {
            closeQuietly(cursor);
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absolutePath);

                contentUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                return contentUri;
            }

            return null;
        }
        cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        int imageID = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        cursor.close();
        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
        return contentUri;
    }

    /**
     * Same lookup or insert in the image table, whatever kind of file the path names.
     */
    public static Uri getUriForPath(Context context, String path) {
        return MediaUtils.getOrInsertImageUri(context, new File(path));
    }

    public static String formatDuration(int durationInSeconds) {
        return formatDuration(durationInSeconds, null);
    }

    /**
     * Splits whole seconds into minutes and seconds and zero-pads each below ten: 125 gives
     * "02:05", 754 gives "12:34". Hours fold into minutes, so 3725 gives "62:05". A non-null
     * prefix is joined with one space, as in "Length 02:05".
     */
    public static String formatDuration(int durationInSeconds, String prefix) {
        int seconds = durationInSeconds % 60;
        int minutes = durationInSeconds / 60;

        String strResult = "00:00";
        if (minutes < 10) {

            if (seconds < 10) {
                strResult = "0" + minutes + ":0" + seconds;
            } else {
                strResult = "0" + minutes + ":" + seconds;
            }
        } else {

            if (seconds < 10) {
                strResult = minutes + ":0" + seconds;
            } else {
                strResult = minutes + ":" + seconds;
            }
        }

        if (prefix != null) {
            strResult = prefix + " " + strResult;
        }

        return strResult;
    }

    /**
     * Resolves a content URI to a file path in three stages: the URI's own DATA column; else the
     * first column of the URI's row, taken as an id and looked up in the image table; else the
     * URI's path part. Any failure along the way, such as a null or empty cursor, drops to the
     * final path fallback, and a null URI ends as null.
     */
    public static String getFilePath(Context context, Uri contentUri) {
        String filePath = null;
        Cursor cursor = null;
        Cursor cursor2 = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(column_index);
            if (filePath == null) {
                // look the file up in the media store by the id after the last ':'
                cursor2 = context.getContentResolver().query(contentUri, null, null, null, null);
                cursor2.moveToFirst();
                String docId = cursor2.getString(0);
                // Keeps the text after the last colon, so "image:42" gives "42"; text without a
                // colon is kept whole, since lastIndexOf returns -1.
                docId = docId.substring(docId.lastIndexOf(":") + 1);
                cursor2.close();

                cursor2 = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{docId}, null);
                cursor2.moveToFirst();
                filePath = cursor2.getString(cursor2.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor2.close();
                if (filePath == null) {
                    filePath = contentUri.getPath();
                }
            }
        } catch (Throwable e) {
            filePath = null;
        } finally {
            closeQuietly(cursor2);
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    // A failing close discards the path already found and sends it to the fallback
                    // below.
                    filePath = null;
                }
            }
        }
        if (filePath == null) {
            try {
                // Last resort: the URI's path part, which for a URI the resolver cannot query,
                // such as a file URI, is the file's own path.
                filePath = new File(contentUri.getPath()).getPath();
            } catch (Throwable e) {
                filePath = null;
            }
        }
        return filePath;
    }

    /**
     * Returns the same full, newly named file path as buildFilePath and creates its folder as a
     * side effect.
     */
    public static String getFolderPath(Context context, ContentType type) {
        return buildFilePath(context, type);
    }

    /**
     * Calls must alternate: true sets up and starts a recorder on a new AUDIO_RECORDING path,
     * false stops and releases it if one is running. Both return recordingPath, so the stop call
     * hands back the file it just finished.
     */
    public static String toggleRecording(Context context, boolean start) {
        LogUtils.logDebug("CSUtils", "onRecord() start: " + start);
        if (start) {
            recordingPath = buildFilePath(context, ContentType.AUDIO_RECORDING);
            recorder = new MediaRecorder();
            // MediaRecorder needs the source set before the output format, the format before the
            // file and encoder settings, and all of these before prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(recordingPath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Mono AAC at 44.1 kHz and 256 kbit/s in an MPEG-4 container, written to the .mp4a
            // path buildFilePath gives recordings.
            recorder.setAudioEncodingBitRate(256000);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(44100);

            try {
                recorder.prepare();
            } catch (IOException e) {
                LogUtils.logError("CSUtils", "prepare() failed");
                // The recorder is released and cleared before rethrowing, so a later stop finds
                // nothing to stop; recordingPath still holds the unused path.
                recorder.release();
                recorder = null;
                throw new IllegalStateException("prepare() failed", e);
            }
            recorder.start();
        } else {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        }
        return recordingPath;
    }

    /**
     * Maps a file path to an upper-case category: the part before '/' of the MIME type found from
     * the extension after the last dot. MimeTypeMap is asked first and the table below is used
     * only when it has no answer. Examples: "a.jpg" gives "IMAGE", a path without a dot gives
     * "OTHER", and an unlisted extension gives "*", which ContentType.valueOfOrDefault turns into
     * OTHER, as it does "TEXT" and "APPLICATION".
     */
    public static String getMimeCategory(String path) {
        String mimetype = null;
        if (path.lastIndexOf(".") != -1) {
            String ext = path.substring(path.lastIndexOf(".") + 1);
            MimeTypeMap mtm = MimeTypeMap.getSingleton();
            mimetype = mtm.getMimeTypeFromExtension(ext);
            if (mimetype == null) {
                if (ext.equalsIgnoreCase("mp3")) {
                    mimetype = "audio/mpeg";
                } else if (ext.equalsIgnoreCase("aac")) {
                    // The part before '/' upper-cases to the enum name AUDIO_RECORDING, so
                    // ContentType.valueOfOrDefault maps these extensions straight to that
                    // constant.
                    mimetype = "AUDIO_RECORDING/aac";
                } else if (ext.equalsIgnoreCase("mp4a")) {
                    mimetype = "AUDIO_RECORDING/mp4a";
                } else if (ext.equalsIgnoreCase("wav")) {
                    mimetype = "audio/wav";
                } else if (ext.equalsIgnoreCase("ogg")) {
                    mimetype = "audio/ogg";
                } else if (ext.equalsIgnoreCase("mid")) {
                    mimetype = "audio/midi";
                } else if (ext.equalsIgnoreCase("midi")) {
                    mimetype = "audio/midi";
                } else if (ext.equalsIgnoreCase("wma")) {
                    mimetype = "audio/x-ms-wma";
                } else if (ext.equalsIgnoreCase("mp4")) {
                    mimetype = "video/mp4";
                } else if (ext.equalsIgnoreCase("avi")) {
                    mimetype = "video/x-msvideo";
                } else if (ext.equalsIgnoreCase("wmv")) {
                    mimetype = "video/x-ms-wmv";
                } else if (ext.equalsIgnoreCase("png")) {
                    mimetype = "image/png";
                } else if (ext.equalsIgnoreCase("jpg")) {
                    mimetype = "image/jpeg";
                } else if (ext.equalsIgnoreCase("jpe")) {
                    mimetype = "image/jpeg";
                } else if (ext.equalsIgnoreCase("jpeg")) {
                    mimetype = "image/jpeg";
                } else if (ext.equalsIgnoreCase("gif")) {
                    mimetype = "image/gif";
                } else if (ext.equalsIgnoreCase("xml")) {
                    mimetype = "text/xml";
                } else if (ext.equalsIgnoreCase("txt")) {
                    mimetype = "text/plain";
                } else if (ext.equalsIgnoreCase("cfg")) {
                    mimetype = "text/plain";
                } else if (ext.equalsIgnoreCase("csv")) {
                    mimetype = "text/plain";
                } else if (ext.equalsIgnoreCase("conf")) {
                    mimetype = "text/plain";
                } else if (ext.equalsIgnoreCase("rc")) {
                    mimetype = "text/plain";
                } else if (ext.equalsIgnoreCase("htm")) {
                    mimetype = "text/html";
                } else if (ext.equalsIgnoreCase("html")) {
                    mimetype = "text/html";
                } else if (ext.equalsIgnoreCase("pdf")) {
                    mimetype = "application/pdf";
                } else if (ext.equalsIgnoreCase("apk")) {
                    mimetype = "application/vnd.android.package-archive";
                } else {
                    mimetype = "*/*";
                }
            }
        }

        String type = "OTHER";
        if (mimetype != null) {
            String[] typeParts = mimetype.split("/");
            type = typeParts[0].toUpperCase();
        }
        LogUtils.logDebug("CSUtils", "mimetype: " + type);
        return type;
    }

    public static void sendLocationMessage(long id, double latitude, double longitude) {
        String mimeType;
        mimeType = "20" + "@" + "20" + "@" + latitude + "@" + longitude;
        ContentStore.getInstance().setMetadata(id, mimeType);
    }

    /**
     * Integer division: a 1920-pixel display gives 640, written to the shared field for all later
     * readers.
     */
    public static void computeThumbHeight(Activity activity) {
        thumbHeight = activity.getWindowManager().getDefaultDisplay().getHeight() / 3;
    }

    /**
     * Builds the chunk server list from login settings, primary first, then secondary, each only
     * when its host is set, and hands it with the domain and the CmmsApi credentials to the
     * CmmsClient singleton.
     */
    public static void configureContentServer(Context context) {
        List<HostPort> chunckServers = new ArrayList<>();
        LoginSettings.getInstance();
        if (LoginSettings.getCsPrimaryHost() != null) {
            chunckServers.add(new HostPort(LoginSettings.getCsPrimaryHost(), LoginSettings.getCsPrimaryPort()));
        }
        if (LoginSettings.getCsSecondaryHost() != null) {
            chunckServers.add(new HostPort(LoginSettings.getCsSecondaryHost(), LoginSettings.getCsSecondaryPort()));
        }
        // fall back to the built-in server when none is configured
        if (chunckServers.isEmpty()) {
            // The default port is a string resource parsed with Integer.parseInt, which throws
            // NumberFormatException for non-numeric text.
            chunckServers.add(new HostPort(context.getString(StringIds.defaultChunkServerHost),
                    Integer.parseInt(context.getString(StringIds.defaultChunkServerPort))));
        }
        CmmsClient.getInstance().configure(context.getString(StringIds.contentServerDomain),
                chunckServers, CmmsApi.getUserName(), CmmsApi.getPassword());
    }

    /**
     * The fourth argument serves only as the roster key for the contact; the text actually stored
     * and sent is empty. The contact must exist, since its jid and group are read unchecked. The
     * message is added first because both the metadata and the upload need its id, and the
     * conversation is refreshed last.
     */
    public static void shareLocation(Context context, Uri imageUri, double latitude, double longitude, String backupMessage) {
        Contact friend = XmppService.getInstance().getRoster().getContact(backupMessage);
        backupMessage = "";
        long messageId = XmppService.getInstance().getMessageStore().addContentMessage(friend.jid, backupMessage, friend.group, imageUri, ContentType.LOCATION);
        sendLocationMessage(messageId, latitude, longitude);
        String imagePath = getFilePath(context, imageUri);
        // The extra argument repeats only the coordinates as latitude@longitude, without the two
        // leading metadata fields.
        ContentManager.getInstance().sendContent(imagePath, friend.jid, friend.group, backupMessage, messageId, ContentType.LOCATION, "" + latitude + "@" + longitude);
        XmppService.getInstance().getMessageStore().notifyConversationChanged(friend.jid, true);
    }

    /**
     * Stores size metadata for the message: "width@height" for IMAGE from a bounds-only decode,
     * e.g. "1024@768", and for AUDIO and AUDIO_RECORDING the duration from MediaPlayer. Other
     * types and a null URI store nothing.
     */
    public static void storeMediaMetadata(Context context, ContentType type, long messageId, Uri contentUri2) {
        if (contentUri2 != null) {
            if (type == ContentType.IMAGE) {
                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(getFilePath(context, contentUri2), options);

                String dimensions;

                dimensions = "" + options.outWidth + "@" + options.outHeight;
                ContentStore.getInstance().setMetadata(messageId, dimensions);
            } else if (type == ContentType.AUDIO || type == ContentType.AUDIO_RECORDING) {
                try {
                    MediaPlayer mp = MediaPlayer.create(context, contentUri2);
                    String duration;
                    // getDuration is in milliseconds, so divide by 1000 before passing it to
                    // formatDuration, which takes seconds.
                    duration = String.valueOf(mp.getDuration());
                    ContentStore.getInstance().setMetadata(messageId, duration);
                    mp.release();
                } catch (Throwable e) {
                    // Any failure, including MediaPlayer.create returning null for unplayable
                    // content, deletes the message instead of leaving it without a duration.
                    ConversationStore.getInstance().deleteMessage(messageId);
                }
            }
        }
    }

    /**
     * False for a null URI, a URI that resolves to no path, or a path with no file behind it.
     */
    public static boolean fileExists(Uri mediaUri) {
        boolean exists = false;
        if (mediaUri != null) {
            String filePath = getFilePath(AppContext.get(), mediaUri);
            if (filePath != null) {
                exists = new File(filePath).exists();
            }
        }
        return exists;
    }

    /**
     * Decodes the whole file, scales it to a size-by-size square without keeping the aspect ratio,
     * and returns quality-100 JPEG bytes; any Exception, such as an unresolved path or an
     * undecodable file, gives null.
     */
    public static byte[] loadThumbnailBytes(Uri mediaUri, int size) {
        byte[] bytes = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(getFilePath(AppContext.get(), mediaUri));
            Bitmap bm = BitmapFactory.decodeStream(fis);
            bm = Bitmap.createScaledBitmap(bm, size, size, false);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            bytes = stream.toByteArray();
        } catch (Exception e) {
        } finally {
            closeQuietly(fis);
        }
        return bytes;
    }

    /**
     * Builds external storage/app folder/subfolder/AC-millis.extension and creates missing
     * folders. CROP1 and CROP2 use fixed names, so each call returns the same file to overwrite;
     * other types are named by the current time, so two calls within one millisecond get the same
     * path.
     */
    public static String buildFilePath(Context context, ContentType type) {
        String appDataFolderName = context.getString(StringIds.appFolderName);
        String subFolder = "";
        switch (type) {
            case AUDIO:
                subFolder = "audio";
                break;
            case IMAGE:
                subFolder = "images";
                break;
            case VIDEO:
                subFolder = "video";
                break;
            case LOCATION:
                subFolder = "location";
                break;
            case AUDIO_RECORDING:
                subFolder = "audio recordings";
                break;
            case VIDEO_RECORDING:
                subFolder = "video recordings";
                break;
            case OTHER:
                subFolder = "more";
                break;
            case CROP1:
            case CROP2:
                subFolder = "crop";
                break;
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appDataFolderName + "/" + subFolder;
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        String name = "AC-";
        if (type == ContentType.CROP1) {
            name += "cropped_image1";
        } else if (type == ContentType.CROP2) {
            name += "cropped_image2";
        } else {
            name += "" + System.currentTimeMillis();
        }
        // LOCATION and OTHER have no case below, so their file names end in a bare dot.
        String extension = "";
        switch (type) {
            case AUDIO:
                extension = "mp3";
                break;
            case IMAGE:
                extension = "jpg";
                break;
            case VIDEO:
                extension = "mp4";
                break;
            case AUDIO_RECORDING:
                extension = "mp4a";
                break;
            case VIDEO_RECORDING:
                extension = "mp4";
                break;
            case CROP1:
                extension = "jpg";
                break;
            case CROP2:
                extension = "jpg";
                break;
        }
        path += "/" + name + "." + extension;
        return path;
    }

    public static void shareWith(Context context, Uri mediaUri, ContentType type) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
        String mediaTypeWithWildcard = type.getMediaType() + "/*";
        intent.setType(mediaTypeWithWildcard);
        context.startActivity(intent);
    }

    /**
     * Reads the whole content into memory through the content resolver; empty content gives an
     * empty array, while any failure gives null.
     */
    public static byte[] readUriBytes(Context ctx, Uri uri) {
        byte[] attachment = null;
        InputStream is = null;
        try {
            is = ctx.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int read = -1;
            while ((read = is.read(b)) != -1) {
                bout.write(b, 0, read);
            }
            attachment = bout.toByteArray();
        } catch (Throwable t) {
        } finally {
            closeQuietly(is);
        }
        return attachment;
    }
}
