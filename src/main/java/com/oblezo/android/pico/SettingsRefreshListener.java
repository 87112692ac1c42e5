/*
 * When an action completes, posts a SettingsRefreshRunnable to the settings activity's handler so
 * the inbound row updates on that handler's thread.
 */
package com.oblezo.android.pico;

final class SettingsRefreshListener implements ActionCallback {
	final SettingsActivity activity;

	SettingsRefreshListener(SettingsActivity ownerActivity) {
		activity = ownerActivity;
	}

	@Override
	public final void onDone() {
		activity.handler.post(new SettingsRefreshRunnable(this));
	}
}
