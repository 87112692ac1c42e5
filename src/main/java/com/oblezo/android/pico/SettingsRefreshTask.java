/*
 * Runs on the settings handler's thread and refreshes the carrier status shown by the settings
 * activity.
 */
package com.oblezo.android.pico;

final class SettingsRefreshTask implements Runnable {
	final SettingsStateListener parent;

	SettingsRefreshTask(SettingsStateListener settingsStateListener) {
		this.parent = settingsStateListener;
	}

	@Override
	public final void run() {
		this.parent.activity.refreshCarrierStatus();
	}
}
