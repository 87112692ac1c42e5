package com.oblezo.android.pico;

import com.oblezo.android.pico.events.SipStateObserver;
import com.oblezo.log.LogUtils;
import com.oblezo.sip.dialog.model.CallSummary;

final class SipStateListener implements SipStateObserver {
	SipStateListener(BaseCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSipState(CallSummary callSummary) {
		// Logged before the handler check, so every state appears in the log. The summary is
		// handed unchanged to CallButtonsUpdater on the handler's thread.
		LogUtils.logInfo("BaseCallButtonsActivity", "sipStateChange: " + callSummary);
		if (this.activity.handler != null) {
			this.activity.handler.post(new CallButtonsUpdater(this, callSummary));
		}
	}
	final BaseCallActivity activity;
}
