/*
 * Builds the long-press context menu for a recent-calls row. It looks up the row's CallLogRecord
 * in the activity's list view and adds a single item, unless the number is anonymous.
 */
package com.oblezo.android.pico;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.oblezo.android.pico.phone.CallLauncher;
import com.oblezo.android.pico.contacts.CallLogRecord;

final class RecentCallContextMenuListener implements
		View.OnCreateContextMenuListener {
	final RecentCallsActivity activity;

	RecentCallContextMenuListener(RecentCallsActivity ownerActivity) {
		activity = ownerActivity;
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The cast assumes the menu comes from an adapter view, which supplies
		// AdapterContextMenuInfo with the row position.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final CallLogRecord callLog = (CallLogRecord) activity.listView
				.getItemAtPosition(info.position);
		// For anonymous numbers the menu gets no title and no item.
		if (!CallLauncher.isAnonymous(callLog.phoneNumber)) {
			menu.setHeaderTitle(callLog.getDisplayName());
			// The item uses group 0, id 1054 and order 0; the id is what marks this item when it
			// is selected.
			menu.add(0, 1054,
					0,
					activity.getResources().getString(ResIds.contextMenuItemLabel));
		}
	}
}
