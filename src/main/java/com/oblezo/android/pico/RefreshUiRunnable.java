/*
 * Refreshes the activity header on the UI thread. When the status-icon feature resource is true,
 * it uses the status icon refresh. Otherwise it updates the brand icon, the connection-name
 * subtitle, the network icon and the information bar.
 */
package com.oblezo.android.pico;

import android.graphics.drawable.Drawable;

import com.oblezo.log.config.ConfigHelper;

final class RefreshUiRunnable implements Runnable {
    private final BasePicoActivity activity;

    RefreshUiRunnable(BasePicoActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if (FeatureFlags.isResourceTrue(ResIds.statusIconEnabled)) {
            activity.refreshStatusIcon();
        } else {
            Drawable drawable = BasePicoActivity.getBrandDrawable();
            // Each view and drawable is null-checked separately, so a missing view or drawable
            // skips only its own part.
            if ((activity.headerIconLeft != null) && (drawable != null)) {
                activity.headerIconLeft.setBackgroundDrawable(drawable);
            }
            if (activity.headerSubtitle != null) {
                activity.headerSubtitle.setText(ConfigHelper.getConnectionName(activity, true));
            }
            drawable = activity.getNetworkDrawable();
            if ((activity.headerIconRight != null) && (drawable != null)) {
                activity.headerIconRight.setImageDrawable(drawable);
            }
            // In this branch the information bar is always shown, whatever the checks above found.
            activity.displayInformationBar();
        }
    }
}
