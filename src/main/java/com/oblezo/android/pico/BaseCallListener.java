/*
 * Turns each call state change into a CallRefreshRunnable posted on the activity's handler; the
 * event is dropped when the activity has no handler.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.events.CallStateListener;

final class BaseCallListener implements CallStateListener {
	BaseCallListener(BaseCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCallStateChanged() {
		if (this.activity.handler != null) {
			this.activity.handler.post(new CallRefreshRunnable(this));
		}
	}
	final BaseCallActivity activity;
}
