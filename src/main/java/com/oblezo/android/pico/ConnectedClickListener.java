/*
 * Passes a click to BaseCallActivity.handleConnectedClick with the activity's connectedCall, but
 * only when the activity is a ConnectedActivity; on other call screens the click is ignored.
 */
package com.oblezo.android.pico;

import android.view.View;

final class ConnectedClickListener implements View.OnClickListener {
	ConnectedClickListener(BaseCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// only if we are in a connected call
		if (this.activity instanceof ConnectedActivity) {
			BaseCallActivity.handleConnectedClick(this.activity, this.activity.connectedCall);
		}
	}
	final BaseCallActivity activity;
}
