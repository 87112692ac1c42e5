/*
 * On a tap, passes the clicked view to unSelectFilter, then lays out the recent-calls list with
 * code 2.
 */
package com.oblezo.android.pico;

import android.view.View;

final class OutgoingCallsFilterClickListener implements View.OnClickListener {
	final RecentCallsActivity activity;

	OutgoingCallsFilterClickListener(RecentCallsActivity ownerActivity) {
		activity = ownerActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.unSelectFilter(v);
		activity.localizeLayout(2);
	}
}
