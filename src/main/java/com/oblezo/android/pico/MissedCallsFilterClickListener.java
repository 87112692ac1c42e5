/*
 * On a tap, passes the clicked view to unSelectFilter, then lays out the recent-calls list with
 * code 3.
 */
package com.oblezo.android.pico;

import android.view.View;

final class MissedCallsFilterClickListener implements View.OnClickListener {
	final RecentCallsActivity activity;

	MissedCallsFilterClickListener(RecentCallsActivity ownerActivity) {
		activity = ownerActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.unSelectFilter(v);
		activity.localizeLayout(3);
	}
}
