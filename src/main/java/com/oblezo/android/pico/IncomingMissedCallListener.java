/*
 * Handles missed call pushes. It logs the pushed number next to the activity's displayName and
 * posts a runnable that closes the screen only when the two match.
 */
package com.oblezo.android.pico;

import com.oblezo.log.LogUtils;

final class IncomingMissedCallListener implements GcmCallListener
{
	final IncomingCallActivity activity;
	
	IncomingMissedCallListener(final IncomingCallActivity anActivity)
	{
		activity = anActivity;
	}
	
	public final void onMissedCall(final String phoneNumber)
	{
		LogUtils.logInfo("IncCall", "onMissedCall push number: " + phoneNumber);
		LogUtils.logInfo("IncCall", "onMissedCall current PhoneNumber: " + activity.displayName);
		if (activity.handler != null)
		{
			activity.handler.post(new IncomingMissedCallRunnable(this, phoneNumber));
		}
	}
}
