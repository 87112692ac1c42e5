/*
 * Runs on the settings handler's thread and updates the inbound row of the settings activity.
 */
package com.oblezo.android.pico;

final class SettingsRefreshRunnable implements Runnable {

	final SettingsRefreshListener parent;
	
	SettingsRefreshRunnable(SettingsRefreshListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		this.parent.activity.updateInboundRow();
	}
}
