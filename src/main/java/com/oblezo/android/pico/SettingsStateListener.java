/*
 * On a network change, posts a SettingsRefreshTask to the settings activity's handler so the
 * carrier status refreshes on that thread.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.events.NetworkListener;

final class SettingsStateListener implements NetworkListener {
	final SettingsActivity activity;

	SettingsStateListener(SettingsActivity ownerActivity) {
		activity = ownerActivity;
	}

	@Override
	public final void onNetworkChanged() {
		// Without a handler, the change is ignored.
		if (this.activity.handler != null) {
			this.activity.handler
					.post(new SettingsRefreshTask(this));
		}
	}
}
