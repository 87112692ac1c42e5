/*
 * Detects horizontal swipes on a GestureOverlayView and reports their direction to a
 * SwipeCallback. The constructor registers this listener with the overlay and derives thresholds
 * from the device's ViewConfiguration. onGestureStarted records the start time and point, and
 * onGestureEnded measures the end point against them. setListener must be called before a matching
 * gesture ends, because the callback is used without a null check.
 */
package com.oblezo.android.pico.gesture;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class SwipeGestureListener implements GestureOverlayView.OnGestureListener {
    /**
     * Minimum horizontal travel in pixels, taken from the scaled paging touch slop.
     */
    private final float touchSlop;
    private final int minFlingVelocity;
    /**
     * Largest vertical drift a swipe may have, twice the touch slop.
     */
    private final float maxSwipeOffset;
    private SwipeCallback listener;

    /**
     * Start time and position saved by onGestureStarted and read by onGestureEnded.
     */
    private long startTime;
    private float startX;
    private float startY;

    public SwipeGestureListener(Context context,
                                GestureOverlayView gestureOverlayView) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        final float pagingTouchSlop = vc.getScaledPagingTouchSlop();
        this.touchSlop = pagingTouchSlop;
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        this.maxSwipeOffset = touchSlop * 2;

        gestureOverlayView.addOnGestureListener(this);

    }

    private static void cancelGesture(GestureOverlayView gestureOverlayView,
                                      MotionEvent event) {
        // The caller's event is changed to ACTION_CANCEL and dispatched back to the overlay, so
        // the overlay sees the touch as cancelled before the callback runs.
        event.setAction(MotionEvent.ACTION_CANCEL);
        gestureOverlayView.dispatchTouchEvent(event);
    }

    public void setListener(SwipeCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onGesture(GestureOverlayView view, MotionEvent event) {
    }

    @Override
    public void onGestureCancelled(GestureOverlayView view, MotionEvent event) {
    }

    @Override
    public void onGestureEnded(GestureOverlayView view, MotionEvent event) {

        final long endTime = System.currentTimeMillis();
        final float endX = event.getX();
        final float endY = event.getY();
        // A positive deltaX means the finger moved left, and a negative one means it moved right.
        final float deltaX = startX - endX;
        final float offset = (Math.abs(deltaX));
        final float crossOffset = Math.abs(startY - endY);
        final long deltaTime = endTime - startTime;

        // A swipe is rejected if vertical drift exceeds maxSwipeOffset, if horizontal travel is
        // within touchSlop, or if travel does not exceed minFlingVelocity in pixels per second
        // times the elapsed time. Example: slop 16, minimum velocity 50, 300 ms, 100 px across, 20
        // px drift. 300*50/1000 = 15; 100 > 16 and 100 > 15, and 20 <= 32, so the swipe counts.
        if ((crossOffset > maxSwipeOffset)
                || (offset <= touchSlop)
                || (offset <= ((deltaTime * minFlingVelocity) / 1000)))
            return;

        if (deltaX < 0) {
            cancelGesture(view, event);
            Log.i("BaseGestureActivity", "LeftToRightSwipe!");
            listener.onLeftToRightSwipe();
        } else if (deltaX > 0) {
            cancelGesture(view, event);
            Log.i("BaseGestureActivity", "RightToLeftSwipe!");
            listener.onRightToLeftSwipe();
        }

    }

    @Override
    public void onGestureStarted(GestureOverlayView view, MotionEvent event) {
        // Both ends read System.currentTimeMillis, so only the difference between them is used.
        startTime = System.currentTimeMillis();
        startX = event.getX();
        startY = event.getY();
    }

}
