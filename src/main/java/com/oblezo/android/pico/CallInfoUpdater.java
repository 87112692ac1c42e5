/*
 * Runnable that copies a resolved caller name and number into the activity's callerInfo and then
 * redraws the caller display.
 */
package com.oblezo.android.pico;

import com.oblezo.android.engine.PhoneCommands;

final class CallInfoUpdater implements Runnable {
	CallInfoUpdater(CallInfoListener self, String name, String number) {
		this.name = name;
		this.self = self;
		this.number = number;
	}

	@Override
	public final void run() {
		// Skipped when no dialogs remain or callerInfo is null, so a result that arrives after the
		// calls have ended changes nothing.
		if (PhoneCommands.getDialogIds().size() > 0 && this.self.activity.callerInfo != null) {
			this.self.activity.callerInfo.name = this.name;
			this.self.activity.callerInfo.number = this.number;

			this.self.activity.updateCallerInfo();
		}
	}
	final String name, number;
	final CallInfoListener self;
}
