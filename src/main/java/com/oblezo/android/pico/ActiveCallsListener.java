package com.oblezo.android.pico;

import com.oblezo.android.pico.events.ActiveCallsObserver;
import com.oblezo.log.LogUtils;

final class ActiveCallsListener implements ActiveCallsObserver {
	ActiveCallsListener(BaseCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onActiveCallsChanged() {
		// Logged before the handler check, so changes appear in the log even when dropped for lack
		// of a handler.
		LogUtils.logInfo("BaseCallButtonsActivity", "activeCallsChange ");

		if (this.activity.handler != null) {
			this.activity.handler.post(new ActiveCallsRefresher(this));
		}
	}
	final BaseCallActivity activity;
}
