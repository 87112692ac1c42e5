/*
 * Runs one missed-call sync. It fetches call details through MissedCallSync.fetchCallDetails and
 * turns each entry into a MissedCall. It broadcasts the list through CmpnsService when the list is
 * not empty, and then stores the current time as the last sync.
 */
package com.ixlator.android.cmpnsclient.service;

import android.content.Context;

import com.ixlator.android.cmpnsclient.CmpnsPreferences;
import com.ixlator.android.cmpnsclient.data.CallDetails;
import com.ixlator.android.cmpnsclient.data.MissedCall;
import com.ixlator.android.cmpnsclient.util.Logger2;

import java.util.ArrayList;
import java.util.Date;

final class MissedCallSyncTask implements Runnable {

	final Context context;

	MissedCallSyncTask(final Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		CmpnsPreferences preferences = new CmpnsPreferences(context);
		Logger2.debug("CmpnsMissedCalls", "run missed call sync");
		CallDetails[] callDetailsArray = MissedCallSync.fetchCallDetails(context);

		ArrayList<MissedCall> missedCallsList = new ArrayList<MissedCall>();
		if (callDetailsArray != null) {
			for (CallDetails entry : callDetailsArray) {
				Logger2.debug("CmpnsMissedCalls", "add missed call ");
				missedCallsList.add(new MissedCall(entry.getCaller(), entry.getCaller(), entry.getGmtTime(), entry.getCallId(), entry.getReplaces()));
			}
		}
		if (missedCallsList.size() > 0) {
			CmpnsService.broadcastMissedCalls(context, missedCallsList);
		}
		// Written even when the fetch failed or returned nothing. checkMissedCallSync adds the gap
		// to this value, so with a 600-second gap, another sync requested within the next 600000
		// ms is deferred by the remainder.
		preferences.setLastMissedCallSync((new Date()).getTime());
	}
}
