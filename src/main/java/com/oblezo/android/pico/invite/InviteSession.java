package com.oblezo.android.pico.invite;

/**
 * An invitation that the invite screen runs while it shows; it follows the screen's lifecycle.
 */
public interface InviteSession {

    Lifecycle getLifecycleHelper();

    /** Told of the invite screen's lifecycle. */
    interface Lifecycle {
        void onResume();

        void onPause();

        void onDestroy();
    }
}
