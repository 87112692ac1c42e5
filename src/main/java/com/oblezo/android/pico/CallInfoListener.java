/*
 * Passes a caller name and number from the callback to a CallInfoUpdater, which is posted on the
 * activity's handler.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.common.CallInfoCallback;

final class CallInfoListener implements CallInfoCallback {
	CallInfoListener(BaseCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCallInfo(String name, String number) {
		this.activity.handler.post(new CallInfoUpdater(this, name, number));
	}
	final BaseCallActivity activity;
}
