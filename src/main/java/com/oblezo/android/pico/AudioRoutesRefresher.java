/*
 * Runnable posted by AudioRoutesListener that logs the change and redraws the activity's audio
 * route button on the handler's thread.
 */
package com.oblezo.android.pico;

import com.oblezo.log.LogUtils;

final class AudioRoutesRefresher implements Runnable {
	AudioRoutesRefresher(AudioRoutesListener self) {
		this.self = self;
	}

	@Override
	public final void run() {
		LogUtils.logDebug("BaseCallButtonsActivity", "availableAudioRoutesChanged");
		this.self.activity.updateAudioRouteButton();
	}
	final AudioRoutesListener self;
}
