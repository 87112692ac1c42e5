/*
 * Waits the given delay on its own thread, then starts a missed-call sync and clears
 * MissedCallSync.timerActive so checkMissedCallSync can schedule again.
 */
package com.ixlator.android.cmpnsclient.service;

import android.content.Context;

final class DelayedSyncTask implements Runnable {

	final long delayMillis;
	final Context context;

	DelayedSyncTask(final long delayMillis, final Context context) {
		this.delayMillis = delayMillis;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			// An interrupt ends the wait early, but the sync still starts.
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		MissedCallSync.startSyncThread(context);
		MissedCallSync.timerActive = false;
	} //run
}
