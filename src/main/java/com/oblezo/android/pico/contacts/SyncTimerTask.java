/*
 * Runs on the Timer's thread 30 seconds after a sync's first change: it notifies listeners and
 * allows a new timer.
 */
package com.oblezo.android.pico.contacts;

import java.util.TimerTask;

final class SyncTimerTask extends TimerTask {
	final ContactSyncer owner;

	SyncTimerTask(ContactSyncer owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		ContactSyncer.notifyListeners();
		owner.timerPending = false;
	}
}
