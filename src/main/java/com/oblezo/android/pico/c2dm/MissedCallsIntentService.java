/*
 * Turns a missed-call list from a broadcast into notifications and call log entries, skipping
 * calls already known. A call counts as known when its call id is in SessionStore's call-id store
 * or its replace id is in the replace-id store. Both stores are synced after the loop.
 */
package com.oblezo.android.pico.c2dm;

import android.content.Intent;

import com.ixlator.android.cmpnsclient.data.MissedCall;
import com.oblezo.android.infra.intentservice.WakefulIntentService;
import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.pico.contacts.CallLogManager;
import com.oblezo.android.pico.contacts.CallLogRecord;
import com.oblezo.android.pico.prefs.SessionStore;
import com.oblezo.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MissedCallsIntentService extends WakefulIntentService {

    public MissedCallsIntentService() {
        super("MissedCallsIntentService");
    }

    @Override
    public final void doWakefulWork(Intent intent) {
    	if (intent != null) {
		try {
	    	LogUtils.logError(TAG, "start missed call DB sync");
			// A missing data extra leaves callList null; the loop then throws, and the catch below
			// only logs it.
			ArrayList<MissedCall> callList = (ArrayList<MissedCall>)intent.getSerializableExtra("data");

	    	List<String> existingCalls = SessionStore.callIdStore().getIds();
	    	List<String> replaceIdCalls = SessionStore.replaceIdStore().getIds();
	    	for (MissedCall call : callList) {
	    		String callId = call.getCallId();
	    		String replaceId = call.getReplaceId();
		    	LogUtils.logDebug(TAG, "check missed call with callid: " + callId + " replaceid: " + replaceId);
		    	// A call is new only if neither id matches; a null id never matches, so it does
		    	// not mark a call as known.
		    	if (!containsValue(existingCalls, callId) && !containsValue(replaceIdCalls, replaceId)) {
					NotificationUtils.showMissedCallNotification(call.getCaller());
					CallLogManager.getInstance().add(new CallLogRecord(call.getCaller(), 
						call.getCallTime(),
						call.getCallTime(),
						3));
					LogUtils.logError(TAG, "add missed call caller: " + call.getCaller());
				}
	    	}
	    	
	    	// The syncs are skipped if any call in the loop throws.
	    	SessionStore.callIdStore().sync();
	        SessionStore.replaceIdStore().sync();
		} catch (Throwable e) {
			LogUtils.logErrorException(TAG, "start activity error", e);
		}
    	}
    }
    
    private static boolean containsValue(List<String> callList, String id) {
		// A plain linear scan with equals; callList must not contain nulls.
		if (id == null) return false;
		
		for (String callId : callList) {
			if (callId.equals(id)) return true;
		}
		
		return false;
	}
    
    private final static String TAG = MissedCallsIntentService.class.getSimpleName();
}
