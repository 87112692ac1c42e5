package com.oblezo.android.pico.gesture;

/** Callback interface used by the {@link SwipeGestureListener} to inform UI code of a swipe */
public interface SwipeCallback {
    /** Callback indicating that a right to left swipe was detected */
    public void onRightToLeftSwipe();

    /** Callback indicating that a left to right swipe was detected */
    public void onLeftToRightSwipe();
}
