/*
 * onCreate reads the contact JID, a capture flag and an attachment type from the intent, then
 * starts the matching picker or camera for a result. With no usable type, it instead previews a
 * shared "uri" whose type comes from "share_type". onActivityResult stores the chosen or captured
 * media in mediaUri and calls isRtlLanguage, which builds the preview and wires the caption, send
 * and cancel controls. Cancelled or empty results finish the activity. The timer field is shared
 * with AttachingTimerTask through the static access methods, and releaseMedia stops video and the
 * player on pause and destroy.
 */
package com.oblezo.android.pico.xmpp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.pico.BaseLangFileActivity;
import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.MenuIds;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.contentsharing.AudioPlayer;
import com.oblezo.android.pico.contentsharing.ContentManager;
import com.oblezo.android.pico.contentsharing.ContentType;
import com.oblezo.android.pico.contentsharing.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Picks, captures or receives one attachment for a chat contact. It previews the attachment with a
 * caption box and send and cancel buttons; several images picked at once are sent without a
 * preview. Request codes are 116 for crop, 117 for image, 118 for
 * video and 119 for audio.
 */
public class XmppAttachingActivity extends BaseLangFileActivity {

    /**
     * The roster contact for the JID extra, or a new Contact built from the JID when the roster
     * does not know it.
     */
    Contact chat;
    /**
     * Chosen in onCreate. It decides which picker is launched, which preview layout shows and
     * whether the crop menu item is visible.
     */
    ContentType attachmentType;
    String attachmentPath;
    /**
     * The single attachment. Before a camera launch it is a pre-registered output URI; otherwise
     * it is the URI returned by the picker.
     */
    Uri mediaUri;
    /**
     * Used as both input and output of the crop intent. When it is non-null, onDestroy starts
     * CleanupRunnable unless several images were picked.
     */
    Uri croppedUri;
    /**
     * Filled only for a multi-image pick; it holds the Uri of each returned item.
     */
    List clipUris;
    boolean multipleSelection, cropped;
    /**
     * Created for video previews only, and set back to null by releaseMedia.
     */
    AudioPlayer mediaHandler;
    boolean capturing;
    /**
     * Holds at most one pending AttachingTimerTask; cancelTimer cancels it and sets it to null.
     */
    Timer timer;
    private VideoView videoView;
    boolean pending;
    /**
     * Sent as both outputX and outputY of the crop intent, together with a 1:1 aspect.
     */
    private final int cropSize = 300;
    /**
     * Remembers whether the last image launch was a camera capture, which decides how
     * onActivityResult reads request code 117.
     */
    private boolean captureRequested;

    // Sizes the preview to the image, shrinking it until it fits on the screen
    static void access$1300(XmppAttachingActivity activity, ImageView view, Uri uri) {
        // With a null uri, both sides keep DEFAULT_PREVIEW_SIZE.
        int previewWidth = MediaUtils.DEFAULT_PREVIEW_SIZE;
        int previewHeight = MediaUtils.DEFAULT_PREVIEW_SIZE;
        if (uri != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the dimensions are read, so no bitmap is allocated. If decoding fails, outWidth
            // and outHeight are -1, the loop is skipped, and -1 (MATCH_PARENT) goes into the
            // layout params.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(MediaUtils.getFilePath(activity, uri), options);
            previewWidth = options.outWidth;
            previewHeight = options.outHeight;
            Display display = activity.getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            // Each pass divides both sides by 1.25 and truncates. For example, 2000x1500 on a
            // 1080-wide, 1920-tall screen goes to 1600x1200, then 1280x960, then 1024x768, which
            // fits.
            while (previewHeight > screenHeight || previewWidth > screenWidth) {
                previewHeight = (int) (previewHeight / 1.25F);
                previewWidth = (int) (previewWidth / 1.25F);
            }
        }
        view.getLayoutParams().width = previewWidth;
        view.getLayoutParams().height = previewHeight;
    }

    /**
     * Starts AttachmentStateRunnable with the given state on a new thread, unless the contact is
     * blocked, in which case nothing runs.
     */
    static void access$1400(XmppAttachingActivity activity, boolean state) {
        if (!activity.chat.blocked) {
            new Thread(new AttachmentStateRunnable(activity, state)).start();
        }
    }

    /**
     * cancelTimer always leaves timer null, so each call replaces any pending AttachingTimerTask
     * with a new one due 2000 ms later.
     */
    static void access$1800(XmppAttachingActivity activity) {
        activity.cancelTimer();
        if (activity.timer == null) {
            activity.timer = new Timer();
            activity.timer.schedule(new AttachingTimerTask(activity), 2000L);
        }
    }

    /**
     * Clears pending and always returns false.
     */
    static boolean access$1900(XmppAttachingActivity activity) {
        activity.pending = false;
        return false;
    }

    /**
     * Marks a multiple selection and always returns true.
     */
    static boolean access$2500(XmppAttachingActivity activity) {
        activity.multipleSelection = true;
        return true;
    }

    /**
     * Drops the timer reference without cancelling it and returns null.
     */
    static Timer access$2600(XmppAttachingActivity activity) {
        activity.timer = null;
        return null;
    }

    private void launchImagePicker(boolean capture) {
        captureRequested = capture;
        // Both capture and pick use request code 117; captureRequested lets the result handler
        // tell them apart.
        if (capture) {
            Intent cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                File file = new File(MediaUtils
                        .getFolderPath(this, ContentType.IMAGE));
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                mediaUri = MediaUtils.getOrInsertImageUri(this, file);
                // The empty file is removed right after its URI is registered. A file at that path
                // afterwards can then only come from the camera, which onActivityResult checks.
                file.delete();
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri);
            } catch (Throwable e) {
            }
            startActivityForResult(cameraIntent, 117);
        } else {
            Intent i = new Intent();
            i.setType("image/*");
            // Lets the picker return several images as ClipData, which onActivityResult sends
            // without a preview.
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            i.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(
                    Intent.createChooser(i, "Select Picture"), 117);
        }

    }

    private void launchVideoPicker(boolean capture) {
        if (capture) {
            try {
                Intent videoIntent = new Intent(
                        MediaStore.ACTION_VIDEO_CAPTURE);
                File file = new File(MediaUtils.getFolderPath(
                        this, ContentType.VIDEO));
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                Uri fileUri = MediaUtils.getOrInsertImageUri(this,
                        file);
                mediaUri = fileUri;
                // As for a photo: a file at that path afterwards can only come from the camera.
                file.delete();
                videoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        fileUri);
                videoIntent.putExtra(
                        MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(videoIntent, 118);
            } catch (IOException e) {
                // If the file cannot be created, the activity closes without starting the camera.
                finish();
            }
        } else {
            Intent handlerintent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            handlerintent.setType("video/*");
            startActivityForResult(handlerintent,
                    118);
        }

    }

    /**
     * Rebuilds the whole preview screen on every call. Only AUDIO, IMAGE, VIDEO and VIDEO_RECORDING
     * show a layout.
     * Any other type leaves all three hidden but still wires the caption and buttons.
     */
    private void isRtlLanguage() {
        // Replacing the content view drops the previous views, so the listeners below are created
        // fresh on each call instead of adding up.
        setContentView(LayoutIds2.xmpp_attaching);
        LinearLayout imageLayout = findViewById(ViewIds.image_layout);
        imageLayout.setVisibility(View.GONE);
        LinearLayout audioLayout = findViewById(ViewIds.audio_layout);
        audioLayout.setVisibility(View.GONE);
        LinearLayout videoLayout = findViewById(ViewIds.video_layout);
        videoLayout.setVisibility(View.GONE);
        switch (attachmentType) {
            case AUDIO:
                audioLayout.setVisibility(View.VISIBLE);
                new LoadAudioTask(this).execute();
                break;
            case IMAGE:
                imageLayout.setVisibility(View.VISIBLE);
                new LoadImageTask(this).execute();
                break;
            case VIDEO_RECORDING:
            case VIDEO:
                videoLayout.setVisibility(View.VISIBLE);
                videoView = findViewById(ViewIds.video_view);
                // Reads the file path from mediaUri, so mediaUri must be set before a video
                // preview is built.
                videoView.setVideoPath(MediaUtils.getFilePath(this, mediaUri));
                mediaHandler = new AudioPlayer();
                videoView.setOnPreparedListener(new VideoPreparedListener(this));
                videoView.setOnTouchListener(new VideoTouchListener(this));
                new LoadVideoTask(this).execute();
                break;
        }

        EditText caption = findViewById(ViewIds.caption_input);
        caption.addTextChangedListener(new CaptionTextWatcher(this));
        Button sendButton = findViewById(ViewIds.send_button);
        // The send listener gets the caption box so it can read the caption text when clicked.
        sendButton.setOnClickListener(new AttachmentSendClickListener(this, caption));

        Button cancelButton = findViewById(ViewIds.cancel_button);
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    private void launchAudioPicker() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // Results come back with request code 119.
        startActivityForResult(intent, 119);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data == null) {
            // With no data, the screen is shown only for an image or video whose pre-registered
            // file now exists. For 119 with mediaUri set, neither call runs.
            if (mediaUri == null || ((requestCode == 117 || requestCode == 118) && !new File(MediaUtils.getFilePath(this, mediaUri)).exists()))
                finish();
            else if (requestCode == 117 || requestCode == 118) isRtlLanguage();
        } else {
            if (requestCode == 117) {
                // When capture with an output URI was requested, the returned data is ignored.
                if (captureRequested && mediaUri != null) {
                    if ((new File(MediaUtils.getFilePath(this, mediaUri)).exists()))
                        isRtlLanguage();
                    else finish();
                    return;
                }
                // A single picked image arrives as the data URI.
                Uri uri = data.getData();
                if (uri != null) {
                    mediaUri = uri;
                    isRtlLanguage();
                } else if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                    // Multiple picks go to clipUris, and mediaUri stays unchanged. Each pick is sent
                    // as its own message, as the send button sends one, without a caption, and the
                    // screen closes. multipleSelection also stops onDestroy from running the cleanup
                    // thread.
                    clipUris = new ArrayList();
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        clipUris.add(data.getClipData().getItemAt(i).getUri());
                    }
                    multipleSelection = true;
                    XmppService service = XmppService.getInstance();
                    for (Object clipUri : clipUris) {
                        // Each item is stored as a content message with an empty caption. The
                        // returned id ties its metadata and its send together.
                        long id = service.getMessageStore().addContentMessage(chat.jid, "", chat.group, (Uri) clipUri,
                                attachmentType);
                        MediaUtils.storeMediaMetadata(this, attachmentType, id, (Uri) clipUri);
                        ContentManager.getInstance().sendContent(MediaUtils.getFilePath(this, (Uri) clipUri), chat.jid,
                                chat.group, "", id, attachmentType, null);
                    }
                    // A single conversation-changed notice is sent after the whole batch, not one
                    // per item.
                    service.getMessageStore().notifyConversationChanged(chat.jid, true);
                    finish();
                } else if (data.getParcelableExtra("data") != null) {
                    // A bitmap returned under the "data" extra is saved through saveBitmap, which
                    // gives a URI for the preview.
                    Bitmap bmp = data.getParcelableExtra("data");
                    mediaUri = MediaUtils.saveBitmap(this, bmp);
                    isRtlLanguage();
                } else {
                    finish();
                }
            } else if (requestCode == 118) {
                Uri uri = data.getData();
                if (uri != null) {
                    mediaUri = uri;
                    isRtlLanguage();
                } else {
                    finish();
                }
            } else if (requestCode == 119) {
                Uri uri = data.getData();
                if (uri != null) {
                    mediaUri = uri;
                    isRtlLanguage();
                } else {
                    finish();
                }
            } else if (requestCode == 116) {
                // The cropped image is written to croppedUri, given as the crop output, so the
                // data is not read here.
                cropped = true;
                isRtlLanguage();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String jid = getIntent().getStringExtra(
                BasePicoActivity.jidExtra);
        // CAPTURE matters only for IMAGE. Video capture is chosen by the VIDEO_RECORDING type
        // instead.
        boolean capture = getIntent().getBooleanExtra("CAPTURE", false);
        chat = XmppService.getInstance().getRoster()
                .getContact(jid);
        if (chat == null)
            chat = new Contact(jid, jid);
        // A null or OTHER type sends the activity down the shared-content path below.
        attachmentType = ContentType.valueOfOrDefault(getIntent().getStringExtra("ATTACHMENT_TYPE"));

        if (attachmentType != null && attachmentType != ContentType.OTHER)
            switch (attachmentType) {
                case IMAGE:
                    launchImagePicker(capture);
                    break;
                case VIDEO:
                    // VIDEO always opens the gallery and VIDEO_RECORDING always records, whatever
                    // CAPTURE holds.
                    launchVideoPicker(false);
                    break;
                case VIDEO_RECORDING:
                    launchVideoPicker(true);
                    break;
                case AUDIO:
                    launchAudioPicker();
                    break;
                default:
                    // Any other type closes the screen immediately.
                    finish();
            }
        else {
            mediaUri = getIntent().getParcelableExtra("uri");
            // The type is derived from the "share_type" prefix. If no type matches, the screen
            // closes without a preview.
            attachmentType = ContentType.fromPrefix(getIntent().getStringExtra("share_type"));
            if (attachmentType != null) {
                isRtlLanguage();
            } else finish();
        }
    }

    @Override
    protected void onDestroy() {
        cancelTimer();
        releaseMedia();
        // Cleanup runs on its own thread, only for a single selection with a croppedUri.
        if (!multipleSelection && croppedUri != null)
            new Thread(new CleanupRunnable(this)).start();
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Reopens the picker for the current type, always in pick mode. VIDEO_RECORDING and
            // other types do nothing, yet the method still returns true.
            switch (attachmentType) {
                case IMAGE:
                    launchImagePicker(false);
                    break;
                case VIDEO:
                    launchVideoPicker(false);
                    break;
                case AUDIO:
                    launchAudioPicker();
                    break;
            }
            return true;
        } else if (item.getItemId() == ViewIds.crop) {
            try {
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                // indicate image type and Uri
                cropIntent.setDataAndType(croppedUri, "image/*");
                // set crop properties
                cropIntent.putExtra("crop", "true");
                // indicate aspect of desired crop
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                // indicate output X and Y
                cropIntent.putExtra("outputX", cropSize);
                cropIntent.putExtra("outputY", cropSize);
                // write the result to the output Uri instead of returning it
                cropIntent.putExtra("return-data", false);
                cropIntent.putExtra("output", croppedUri);

                // The result arrives as request code 116, which sets cropped and rebuilds the
                // preview.
                startActivityForResult(cropIntent, 116);
            } catch (Exception anfe) {
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Playback stops whenever the screen leaves the foreground. releaseMedia is safe to call
        // again in onDestroy because mediaHandler is already null by then.
        releaseMedia();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        clearMenu();
        inflateMenu(MenuIds.attaching);
        // Cropping is offered only for images.
        findMenuItem(ViewIds.crop).setVisible(attachmentType == ContentType.IMAGE);
        return super.onPrepareOptionsMenu(menu);
    }

    final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            // Setting timer to null is what lets access$1800 create a new Timer.
            timer = null;
        }
    }

    private void releaseMedia() {
        if (videoView != null)
            videoView.stopPlayback();
        if (mediaHandler != null) {
            mediaHandler.release();
            mediaHandler = null;
        }
    }

}
