/*
 * Base activity that turns horizontal swipes into tab changes when it runs inside a PicoStartTab.
 * setContentView attaches a SwipeGestureListener to the layout's gesture overlay and makes the
 * activity its callback. Each swipe then calls swipePage, which moves the parent's current tab one
 * step and ignores steps past either end.
 */
package com.oblezo.android.pico.gesture;

import com.oblezo.android.pico.BaseActivity;

import android.gesture.GestureOverlayView;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.oblezo.android.pico.BaseActivity;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.log.LogUtils;

public class BaseGestureActivity extends BaseActivity implements SwipeCallback {

    @Override
    public final void onRightToLeftSwipe() {
        LogUtils.logDebug("BaseGestureActivity", "onRightToLeftSwipe");
        // A right-to-left swipe moves to the next tab, and a left-to-right swipe to the previous
        // one.
        swipePage(1);
    }

    @Override
    public final void onLeftToRightSwipe() {
        LogUtils.logDebug("BaseGestureActivity", "onLeftToRightSwipe");
        swipePage(-1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        // Swipes are attached only when the SDK is 8 or higher, the parent is a PicoStartTab, the
        // swipeGesturesEnabled resource flag is true and the layout has a gestureOverlay view.
        // Otherwise the content is set with no gesture handling.
        if (Build.VERSION.SDK_INT < 8) {
            return;
        }

        if (!(getParent() instanceof PicoStartTab)) {
            return;
        }

        if (!FeatureFlags.isResourceTrue(StringIds.swipeGesturesEnabled)) {
            return;
        }

        final GestureOverlayView gestureOverlayView = (GestureOverlayView) view.findViewById(ViewIds.gestureOverlay);

        if (gestureOverlayView != null) {
            LogUtils.logDebug("BaseGestureActivity", "init gestureOverlayView");
            // The listener registers itself with the overlay in its constructor, so the overlay
            // keeps it even though only a local variable refers to it here.
            final SwipeGestureListener gestureListener = new SwipeGestureListener(this,
                    gestureOverlayView);
            gestureListener.setListener(this);
        }
    }

    private void swipePage(int delta) {
        if (getParent() instanceof PicoStartTab) {
            // With three tabs on tab 0, delta -1 gives -1 and nothing changes. From tab 1, +1
            // selects tab 2. From tab 2, +1 gives 3, which equals tabs.size() and is ignored.
            int currentTab = ((PicoStartTab) getParent()).tabHost.getCurrentTab();
            currentTab += delta;
            if ((currentTab >= 0)
                    && (currentTab < ((PicoStartTab) getParent()).tabs.size()))
                ((PicoStartTab) getParent()).tabHost.setCurrentTab(currentTab);
        }
    }

}
