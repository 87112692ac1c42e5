/*
 * Reacts to a change of the current audio route by posting a CurrentRouteRefresher to the
 * activity's handler; nothing is posted when the handler is null.
 */
package com.oblezo.android.pico;

import com.oblezo.android.media.AcAudioManager;

final class CurrentRouteListener implements AcAudioManager.CurrentAudioRouteChanged {
	CurrentRouteListener(BaseCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void currentAudioRouteChanged() {
		if (this.activity.handler != null) {
			this.activity.handler.post(new CurrentRouteRefresher(this));
		}
	}
	final BaseCallActivity activity;
}
