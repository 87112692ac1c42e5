/*
 * On a tap, passes the clicked view to unSelectFilter, then lays out the recent-calls list with
 * code 0.
 */
package com.oblezo.android.pico;

import android.view.View;

final class AllCallsFilterClickListener implements View.OnClickListener {
	final RecentCallsActivity activity;

	AllCallsFilterClickListener(RecentCallsActivity ownerActivity) {
		activity = ownerActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.unSelectFilter(v);
		activity.localizeLayout(0);
	}
}
