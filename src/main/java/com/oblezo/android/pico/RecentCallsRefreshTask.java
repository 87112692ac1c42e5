/*
 * Reloads the recent-calls list with the layout code stored under RECENTS_CALLS_STATE, so a
 * refresh reuses the saved filter instead of a fixed one.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class RecentCallsRefreshTask implements Runnable {
	final RecentCallsRefreshListener listener;

	RecentCallsRefreshTask(RecentCallsRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		this.listener.activity
				.localizeLayout(Prefs
						.getInt(PrefKey.RECENTS_CALLS_STATE));
	}
}
