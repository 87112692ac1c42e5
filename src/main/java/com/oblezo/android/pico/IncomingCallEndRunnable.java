/*
 * Closes the incoming call screen after the call ends. It cancels the ring timeout, clears the
 * reject flag and the call notification, then finishes the activity.
 */
package com.oblezo.android.pico;

import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.log.LogUtils;

final class IncomingCallEndRunnable implements Runnable
{
	final IncomingCallEndListener listener;
	
	IncomingCallEndRunnable(final IncomingCallEndListener aListener)
	{
		listener = aListener;
	}
	
	@Override
	public final void run()
	{
		if (listener.activity.ringTimeoutTask != null)
		{
			listener.activity.ringTimeoutTask.cancel();
		}
		// The activity is set as current only around the notification cancel and is cleared right
		// after.
		PhApp.setCurrentActivity(listener.activity);
		LogUtils.logError("IncCall", "close incoming screen");
		PhApp.rejectIncomingCall = false;
		NotificationUtils.getInstance().cancelCallNotification();
		PhApp.setCurrentActivity(null);
		listener.activity.acceptPushCall();
		listener.activity.finish();
	}
}
