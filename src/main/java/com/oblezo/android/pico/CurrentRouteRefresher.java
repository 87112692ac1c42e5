/*
 * Runnable posted by CurrentRouteListener that logs the route change and updates the activity's
 * audio route button on the handler's thread.
 */
package com.oblezo.android.pico;

import com.oblezo.log.LogUtils;

final class CurrentRouteRefresher implements Runnable {
    CurrentRouteRefresher(CurrentRouteListener self) {
        this.self = self;
    }

    @Override
    public final void run() {
        LogUtils.logDebug("BaseCallButtonsActivity", "currentAudioRouteChanged");
        this.self.activity.updateAudioRouteButton();
    }
    final CurrentRouteListener self;
}
