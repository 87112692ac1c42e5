/*
 * On a call-state change, posts a RecentCallsRefreshTask to the activity's handler so that the
 * list refresh runs on that handler's thread.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.events.CallStateListener;

final class RecentCallsRefreshListener implements CallStateListener {
	final RecentCallsActivity activity;

	RecentCallsRefreshListener(RecentCallsActivity ownerActivity) {
		activity = ownerActivity;
	}

	@Override
	public final void onCallStateChanged() {
		// With no handler, the change is dropped and nothing is refreshed.
		if (activity.handler != null) {
			activity.handler
					.post(new RecentCallsRefreshTask(this));
		}
	}
}
