/*
 * Opens CallInfoUpcActivity for the tapped recent-calls row. It takes the row's CallLogRecord from
 * the adapter view and passes its phone number as the PHONE_NUMBER extra.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.oblezo.android.pico.contacts.CallLogRecord;
import com.oblezo.android.pico.upc.CallInfoUpcActivity;

final class RecentCallItemClickListener implements AdapterView.OnItemClickListener {
	final RecentCallsActivity activity;

	RecentCallItemClickListener(RecentCallsActivity ownerActivity) {
		activity = ownerActivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View itemView,
			int position, long itemID) {
		// The item is taken from the parent adapter view at the tapped position, so the adapter
		// must hold CallLogRecord items.
		CallLogRecord callLogRecord = (CallLogRecord) parent
				.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.setClass(activity, CallInfoUpcActivity.class);
		// The receiving activity must read the number under this exact extra key.
		intent.putExtra("PHONE_NUMBER",
				callLogRecord.phoneNumber);
		activity.startActivity(intent);
	}
}
