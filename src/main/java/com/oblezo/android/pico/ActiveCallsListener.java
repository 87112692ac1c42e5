/*
 * Receives call-list change events, logs them, and posts an ActiveCallsRefresher to the activity's
 * handler so that the refresh runs on that handler's thread.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.events.CallsEventListener;
import com.oblezo.log.LogUtils;

final class ActiveCallsListener implements CallsEventListener {
	ActiveCallsListener(BaseCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCallsChanged(boolean fromCache) {
		LogUtils.logInfo("BaseCallButtonsActivity", "activeCallsChange ");

		// With no handler, the event is logged but dropped.
		if (this.activity.handler != null) {
			this.activity.handler.post(new ActiveCallsRefresher(this));
		}
	}
	final BaseCallActivity activity;
}
