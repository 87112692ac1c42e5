/*
 * Adds video to the call screen. Through VideoEngine it attaches the local camera and the remote
 * stream to two layout views, and it shows either a video or a non-video button row. A static
 * videoOption records whether video is off, allowed but not chosen, or chosen by the user.
 * connectCamera attaches the camera only in the chosen state. onResume connects both views and
 * onPause disconnects them unless video is disabled, while switchCamera disconnects, flips the
 * facing and reconnects. A VideoEventListener stays registered on the event bus for the activity's
 * lifetime.
 */
package com.oblezo.android.pico;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlator.android.media.auxiliary.CaptureDeviceParamsAC.ACMVE_VIDEO_CAPTURE_FACING;
import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.infra.CallSessionUtils;
import com.oblezo.android.media.VideoEngine;
import com.oblezo.android.pico.settings.TriState;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.events.VideoEventListener;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.log.LogUtils;

public class VideoBaseActivity extends BaseCallActivity {
    private static final String TAG = "VideoBaseActivity";

    private LinearLayout cameraView;
    private LinearLayout remoteView;

    private ImageView videoButton;
    private ImageView switchCameraButton;
    private ImageView cameraToggleButton;

    /**
     * Facing used by the next connectCamera; it starts at front and is flipped by switchCamera.
     */
    private ACMVE_VIDEO_CAPTURE_FACING cameraFacing = ACMVE_VIDEO_CAPTURE_FACING.ACMVE_CAMERA_FACING_FRONT;

    /**
     * Static, so the value outlives each activity instance; onCreate, onPause, onResume and
     * connectCamera all read it.
     */
    public static VideoOption videoOption = VideoOption.OPTION_ENABLED_USER_DISABLED;

    private int retryCount = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy; because the field is final, both calls
     * use the same object.
     */
    private final VideoEventListener connectionListener = new VideoEventHandler(this);

    /**
     * Shows the camera icon when the user has turned video on and the blocked-camera icon when
     * video is allowed but off; with OPTION_DISABLED the background is left as it is.
     */
    private void updateCameraButton() {
        if (videoOption == VideoOption.OPTION_ENABLED_USER_ENABLED) {
            cameraToggleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_camera));
        }
        if (videoOption == VideoOption.OPTION_ENABLED_USER_DISABLED) {
            cameraToggleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_block_camera));
        }
    }

    /**
     * Static entry point that lets other classes in the package call the private
     * updateCameraButton.
     */
    static void refreshCameraButton(VideoBaseActivity activity) {
        activity.updateCameraButton();
    }

    /**
     * Needs the layout already in place, because every view here is found by id.
     */
    private void initVideoGUI() {
        LogUtils.logDebug(TAG, "initVideoGUI");
        cameraView = (LinearLayout) findViewById(R.id.camview);
        remoteView = (LinearLayout) findViewById(R.id.remview);

        videoButton = (ImageView) findViewById(R.id.hangupButton3);
        // The video button is made visible and given a click listener only when the preference is
        // exactly TriState.TRUE.
        if (Prefs.getTypedEnum(TypedPrefKey.VIDEO_ENABLED_ENUM_EXTENDED_BOOLEAN) == TriState.TRUE) {
            videoButton.setVisibility(View.VISIBLE);
            videoButton.setOnClickListener(new VideoButtonListener(this));
        }

        switchCameraButton = (ImageView) findViewById(R.id.switchCameraButton);
        switchCameraButton.setOnClickListener(new SwitchCameraListener(this));

        cameraToggleButton = (ImageView) findViewById(R.id.closeCamButton);
        cameraToggleButton.setOnClickListener(new CameraToggleListener(this));

        // Brings the icon in line with the current videoOption as soon as the button has been
        // found.
        updateCameraButton();
    }

    /**
     * Any stored value other than TRUE disables video. TRUE resets the option to allowed but not
     * chosen, so an earlier user choice is dropped.
     */
    static public void refreshVideoOption() {
        if (Prefs.getTypedEnum(TypedPrefKey.VIDEO_ENABLED_ENUM_EXTENDED_BOOLEAN) != TriState.TRUE) {
            videoOption = VideoOption.OPTION_DISABLED;
        } else {
            videoOption = VideoOption.OPTION_ENABLED_USER_DISABLED;
        }
    }

    protected final void connectVideoViews() {
        connectCamera();
        connectRemote();
    }

    /**
     * Both streams are taken down first, then the facing is flipped and both are reconnected;
     * connectCamera reads cameraFacing, so the flip must come before it. Example: back becomes
     * front, and front or any other value becomes back.
     */
    protected final void switchCamera() {
        disconnectRemote();
        disconnectCamera();

        if (cameraFacing == ACMVE_VIDEO_CAPTURE_FACING.ACMVE_CAMERA_FACING_BACK) {
            cameraFacing = ACMVE_VIDEO_CAPTURE_FACING.ACMVE_CAMERA_FACING_FRONT;
        } else {
            cameraFacing = ACMVE_VIDEO_CAPTURE_FACING.ACMVE_CAMERA_FACING_BACK;
        }

        connectCamera();
        connectRemote();
    }

    protected final void disconnectRemote() {
        try {
            LogUtils.logDebug(TAG, "disconnectRemote");
            // Errors are logged and swallowed, so a failure here does not stop the caller from
            // going on to disconnect the camera.
            VideoEngine.disconnectRemoteStreamFromView(PhoneCommands.getZeroValue(), remoteView);

        } catch (Exception ex) {
            LogUtils.logError(TAG, "disconnectRemote error: " + ex);
        }
    }

    protected final void disconnectCamera() {
        try {
            LogUtils.logDebug(TAG, "disconnectCamera");
            VideoEngine.disconnectCameraFromView(PhoneCommands.getZeroValue(), cameraView);
        } catch (Exception ex) {
            LogUtils.logError(TAG, "disconnectCamera error: " + ex);
        }
    }

    protected final void connectRemote() {

        try {
            LogUtils.logDebug(TAG, "connectRemote");
            VideoEngine.connectRemoteStreamToView(this, PhoneCommands.getZeroValue(), remoteView);
        } catch (Exception ex) {
            LogUtils.logError(TAG, "connectRemote error: " + ex);
        }
    }

    protected final void connectCamera() {
        // The camera is attached only when the user has chosen video; in the other two states the
        // local preview stays empty while the remote stream may still connect.
        if (videoOption != VideoOption.OPTION_ENABLED_USER_ENABLED) {
            LogUtils.logDebug(TAG, "don't connectCamera");
        } else {
            try {
                LogUtils.logDebug(TAG, "connectCamera");
                // The facing is set before connecting, so the view shows the camera that
                // switchCamera selected.
                VideoEngine.setCamera(PhoneCommands.getZeroValue(), cameraFacing);

                // Orientation is read on each connect, so a reconnect after rotation passes the
                // current value.
                boolean isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

                VideoEngine.connectCameraToView(this, PhoneCommands.getZeroValue(), cameraView, isLandscape);
            } catch (Exception ex) {
                LogUtils.logError(TAG, "connectCamera error: " + ex);
            }
        }
    }

    /**
     * Change the UI to reflect if there is video
     */
    protected final void setVideoState(boolean hasVideo) {
        LogUtils.logDebug(TAG, "VideoStateByUser: " + videoOption);
        View noVideoButtons = findViewById(R.id.novideoIcons);
        View videoButtons = findViewById(R.id.videoButtonIcons);

        // Stores the flag in the inherited hasVideo field before the button rows are switched.
        this.hasVideo = hasVideo;

        if (hasVideo) {
            // The video-started notice is sent every time this runs with true, not only on the
            // first call.
            CallSessionUtils.onVideoStarted();
            noVideoButtons.setVisibility(View.GONE);
            videoButtons.setVisibility(View.VISIBLE);
        } else {
            noVideoButtons.setVisibility(View.VISIBLE);
            videoButtons.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.logDebug(TAG, "onCreate");

        EventBus.register(connectionListener);

        // The video rows are shown unless video is disabled, so OPTION_ENABLED_USER_DISABLED still
        // shows the video buttons.
        setVideoState(videoOption != VideoOption.OPTION_DISABLED);

        refreshStatusIcon();
        initVideoGUI();

        LogUtils.logDebug(TAG, "onCreate end");
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration made in onCreate.
        EventBus.unregister(connectionListener);

        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Disconnects on pause only when video may be in use, using the same condition as
        // onResume.
        if (videoOption != VideoOption.OPTION_DISABLED) {
            LogUtils.logDebug(TAG, "Video activity paused");

            disconnectRemote();
            disconnectCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (videoOption != VideoOption.OPTION_DISABLED) {
            LogUtils.logDebug(TAG, "Video activity resumed");

            // The camera joins only if the user has chosen video; the remote stream always tries
            // to connect.
            connectVideoViews();
        }
    }

}
