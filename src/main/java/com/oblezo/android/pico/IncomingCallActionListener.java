/*
 * Receives incoming call actions as SIP events and posts each one to the activity's handler as a
 * runnable. With no handler, the event is dropped.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.incoming.IncomingCallAction;
import com.oblezo.android.pico.events.SipEventListener;

final class IncomingCallActionListener implements SipEventListener
{
	final IncomingCallActivity activity;

	IncomingCallActionListener(final IncomingCallActivity anActivity)
	{
		activity = anActivity;
	}

	public final void onSipEvent(final IncomingCallAction event)
	{
		// handle Button event
		if (activity.handler != null)
		{
			activity.handler.post(new IncomingCallActionRunnable(this, event));
		}
	}
}
