/*
 * Runnable that makes one push-server connection attempt through the static
 * CmpnsAlarmAndLocks.connectToPushServer, using the context and preferences given at construction,
 * and logs before and after the attempt.
 */
package com.ixlator.android.cmpnsclient.service;

import android.content.Context;

import com.ixlator.android.cmpnsclient.CmpnsPreferences;
import com.ixlator.android.cmpnsclient.util.Logger2;

final class AlarmThread implements Runnable
{
	final CmpnsAlarmAndLocks locks;
	final Context context;
	final CmpnsPreferences storage;
	
	AlarmThread(CmpnsAlarmAndLocks locks, Context context, CmpnsPreferences storage) 
	{
		super();
		this.locks = locks;
		this.context = context;
		this.storage = storage;
	}

	@Override
	public final void run() 
	{
		Logger2.info("CmpnsAlarm", "startSocketThread");
		// Runs synchronously on whatever thread executes this Runnable, so the closing log line is
		// written only after this returns, and not at all if it throws.
		CmpnsAlarmAndLocks.connectToPushServer(context, storage);
		
		Logger2.info("CmpnsAlarm", "runningThread over!");
	}
}
