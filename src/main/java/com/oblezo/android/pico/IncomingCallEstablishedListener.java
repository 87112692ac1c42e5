/*
 * Once the call is established, it logs the call id and posts IncomingCallFinishRunnable to the
 * activity's handler, which closes the incoming screen. A null handler skips this.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.events.CallStateListener3;
import com.oblezo.log.LogUtils;

final class IncomingCallEstablishedListener implements CallStateListener3
{
	final IncomingCallActivity activity;
	
	IncomingCallEstablishedListener(final IncomingCallActivity anActivity)
	{
		activity = anActivity;
	}
	
	public final void onCallEstablished(final String callId)
	{
		LogUtils.logInfo("IncCall", "establishedCall: " + callId);
		if (activity.handler != null)
		{
			activity.handler.post(new IncomingCallFinishRunnable(this));
		}
	}
}
