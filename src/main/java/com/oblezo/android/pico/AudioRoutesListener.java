/*
 * Reacts to a change in the available audio routes by posting an AudioRoutesRefresher to the
 * activity's handler, or does nothing when there is no handler.
 */
package com.oblezo.android.pico;

import com.oblezo.android.media.AcAudioManager;

final class AudioRoutesListener implements AcAudioManager.AvailableAudioRoutesChanged {
	AudioRoutesListener(BaseCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void availableRoutesChanged() {
		if (this.activity.handler != null) {
			this.activity.handler.post(new AudioRoutesRefresher(this));
		}
	}
	final BaseCallActivity activity;
}
