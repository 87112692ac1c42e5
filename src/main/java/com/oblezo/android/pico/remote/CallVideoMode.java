package com.oblezo.android.pico.remote;

/**
 * Whether a call that is passed to the remote device offers video.
 */
public enum CallVideoMode {
    WITH_VIDEO,
    WITHOUT_VIDEO
}
