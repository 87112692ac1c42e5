/*
 * Runs on the activity's handler and finishes the incoming call activity once the call is
 * established.
 */
package com.oblezo.android.pico;

import com.oblezo.log.LogUtils;

final class IncomingCallFinishRunnable implements Runnable
{
	final IncomingCallEstablishedListener listener;
	
	IncomingCallFinishRunnable(final IncomingCallEstablishedListener aListener)
	{
		listener = aListener;
	}
	
	@Override
	public final void run()
	{
		LogUtils.logDebug("IncCall", "close CallingActivity");
		listener.activity.finish();
	}
}
