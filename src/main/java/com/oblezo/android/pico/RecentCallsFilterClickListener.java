package com.oblezo.android.pico;

import android.content.DialogInterface;

final class RecentCallsFilterClickListener implements DialogInterface.OnClickListener {
	final RecentCallsActivity activity;

	RecentCallsFilterClickListener(RecentCallsActivity ownerActivity) {
		activity = ownerActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		// Each item lists the calls of its label, in the order of the layout codes.
		// selectedFilter keeps the item index. Unknown items still close the dialog.
		switch (item) {
			case 0:
				activity.localizeLayout(0);
				activity.selectedFilter = 0;
				break;
			case 1:
				activity.localizeLayout(1);
				activity.selectedFilter = 1;
				break;
			case 2:
				activity.localizeLayout(2);
				activity.selectedFilter = 2;
				break;
			case 3:
				activity.localizeLayout(3);
				activity.selectedFilter = 3;
				break;
			default:
				break;
		}
		dialog.cancel();
	}
}
