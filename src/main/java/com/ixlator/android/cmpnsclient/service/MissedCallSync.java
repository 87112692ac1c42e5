package com.ixlator.android.cmpnsclient.service;

import android.content.Context;

import com.ixlator.android.cmpnsclient.CmpnsPreferences;
import com.ixlator.android.cmpnsclient.data.CallDetails;
import com.ixlator.android.cmpnsclient.data.CmpnsApi;
import com.ixlator.android.cmpnsclient.util.Logger2;

import java.util.Date;

/**
 * Service to check for missed call
 */
public final class MissedCallSync {

	private static int timeoutSeconds = 10 * 60; //10 mins
	/**
	 * Set while a delayed sync is pending. DelayedSyncTask clears it after starting the sync, so
	 * checks made in the meantime do nothing.
	 */
	static boolean timerActive = false;

	/**
	 * Time from the last sync is less then minimum missed call gap setting
	 * @param parent context
	 */
	public static void checkMissedCallSync(final Context parent) {
		CmpnsPreferences preferences = new CmpnsPreferences(parent);
		Logger2.debug("CmpnsMissedCalls", "check missed call sync");
		if (timerActive) {
			Logger2.debug("CmpnsMissedCalls", "missed call sync timer already active");
		} 
		else 
		{
			int compareTimeoutSeconds = preferences.getMinMissedCallDurationGap();
			// A stored -1 keeps the current gap. For example, a stored 300 allows the next sync
			// 300000 ms after the last one.
			timeoutSeconds = (compareTimeoutSeconds == (-1)) ? timeoutSeconds : compareTimeoutSeconds;
			// Earliest time of the next sync, in ms: last sync plus the gap. For example, a last
			// sync at T with a 600 s gap gives T + 600000.
			long lastSyncTime = preferences.getLastMissedCallSync() + (timeoutSeconds * 1000);
			long systemTime = (new Date()).getTime();
			// Still inside the gap: wait out the rest on a separate thread instead of syncing now.
			if (lastSyncTime > systemTime) 
			{
				long remainingTime = lastSyncTime - systemTime;
				Logger2.debug("CmpnsMissedCalls","missed call sync on timeout,  activate timer for: " + remainingTime);
				timerActive = true;
				new Thread(new DelayedSyncTask(remainingTime, parent)).start();
			} else {
				startSyncThread(parent);
			}
			Logger2.debug("CmpnsMissedCalls", "end check missed call sync");
		}
	}

	/**
	 * CPNS client settings and Missed call settings update method.
	 * 
	 * @param parent Context
	 * @param userName SIP username
	 * @param minDurationGap Minimum Missed Call Duration Gap
	 */
	public static void setCPMSParameters(final Context parent, final String userName, final int minDurationGap) {
		CmpnsPreferences preferences = new CmpnsPreferences(parent);
		preferences.setSipUserName(userName);
		preferences.setMinMissedCallDurationGap(minDurationGap);
	}

	/**
	 * Start new thread fetching missed calls
	 * @param parent Context
	 */
	public static void startSyncThread(final Context parent) {
		new Thread(new MissedCallSyncTask(parent)).start();
	}

	/**
	 * Fetch details of missed calls
	 * @param parent Context
	 * @return array of missed calls
	 */
	static CallDetails[] fetchCallDetails(final Context parent) {
		// Stays null when no user name is stored or the API call fails. Callers treat null as no
		// missed calls.
		CallDetails[] callDetailsArray = null;
		try
		{
			CmpnsPreferences preferences = new CmpnsPreferences(parent);
			String userName = preferences.getSipUserName();
			if (userName == null) {
				Logger2.debug("CmpnsMissedCalls", "userName is null");
			} 
			else 
			{
				String deviceRegId = preferences.getDeviceRegistrationId();
				try {
					// The API client's context is set only when none is set yet, so an existing
					// one is kept.
					if (CmpnsApi.getContext() == null)
					{
						CmpnsApi.setContext(parent);
					}
					callDetailsArray = CmpnsApi.getCallInfoWithContext(parent, deviceRegId, userName);
				} 
				catch (Throwable throwable) 
				{
					Logger2.error("CmpnsMissedCalls", "Cannot perform getConfiguration Cmpns API", throwable);
				}

			}
		}
		catch (Exception throwable)
		{
			Logger2.error("CmpnsMissedCalls", "Unable to properly logoff the service", throwable);
		}
		return callDetailsArray;
	}
}
