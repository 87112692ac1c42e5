/*
 * Shows or hides the dial pad's video icon and layout according to the video preference, and does
 * nothing while the icon view does not exist.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.android.pico.settings.TriState;

final class DialPadVideoIconUpdater implements Runnable {
    final DialPadUpdateListener listener;

    DialPadVideoIconUpdater(DialPadUpdateListener dialPadUpdateListener) {
        this.listener = dialPadUpdateListener;
    }

    @Override
    public final void run() {
        if (this.listener.activity.videoIcon == null) {
            return;
        }
        // Only TriState.TRUE counts as enabled; any other value shows the off image and hides the
        // icon.
        if (Prefs.getTypedEnum(TypedPrefKey.VIDEO_ENABLED_ENUM_EXTENDED_BOOLEAN) == TriState.TRUE) {
            this.listener.activity.videoLayout.setVisibility(0);
            this.listener.activity.videoIcon.setVisibility(0);
            this.listener.activity.videoIcon.setImageResource(DrawableIds.VIDEO_ON);
            return;
        }
        // Visibility 8 removes the layout from the screen and 0 shows it, while 4 below hides the
        // icon but keeps its space.
        if (FeatureFlags.isResourceTrue(StringIds.HIDE_VIDEO_LAYOUT)) {
            this.listener.activity.videoLayout.setVisibility(8);
        } else {
            this.listener.activity.videoLayout.setVisibility(0);
        }
        this.listener.activity.videoIcon.setVisibility(4);
        this.listener.activity.videoIcon.setImageResource(DrawableIds.VIDEO_OFF);
    }
}
