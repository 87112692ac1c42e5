package com.oblezo.android.pico;

import com.oblezo.android.pico.events.CallStateListener2;
import com.oblezo.log.LogUtils;

final class SipStateListener implements CallStateListener2 {
	SipStateListener(BaseCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStateChanged() {
		// Logged before the handler check, so every state appears in the log. The buttons are
		// updated by CallButtonsUpdater on the handler's thread.
		LogUtils.logInfo("BaseCallButtonsActivity", "sipStateChange");
		if (this.activity.handler != null) {
			this.activity.handler.post(new CallButtonsUpdater(this));
		}
	}
	final BaseCallActivity activity;
}
