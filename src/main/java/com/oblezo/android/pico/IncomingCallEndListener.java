/*
 * On call end, ignores the reason and the int argument and posts IncomingCallEndRunnable to the
 * activity's handler. Nothing happens when the handler is null.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.events.SipStateListener;
import com.oblezo.sip.stack.message.CallEndReason;

final class IncomingCallEndListener implements SipStateListener
{
	final IncomingCallActivity activity;

	IncomingCallEndListener(final IncomingCallActivity anActivity)
	{
		activity = anActivity;
	}

	public final void onCallEnded(CallEndReason reason, int i)
	{
		// close activity in this case
		if (activity.handler != null)
		{
			activity.handler.post(new IncomingCallEndRunnable(this));
		}
	}
}
