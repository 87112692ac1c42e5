/*
 * Keeps its recent-calls activity but does nothing on a click; any dismissal comes from the
 * dialog's own button handling.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	final RecentCallsActivity activity;

	NoOpDialogClickListener(RecentCallsActivity ownerActivity) {
		activity = ownerActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
