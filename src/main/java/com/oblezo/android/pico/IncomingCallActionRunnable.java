/*
 * Carries out one incoming call action on the handler's thread: accept, accept with video, or
 * reject. Any other action is ignored.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.incoming.IncomingCallAction;

final class IncomingCallActionRunnable implements Runnable
{
	final IncomingCallActionListener listener;
	final IncomingCallAction event;
	
	IncomingCallActionRunnable(final IncomingCallActionListener aListener, final IncomingCallAction aEvent)
	{
		listener = aListener;
		event = aEvent;
	}
	
	@Override
	public final void run()
	{
		switch (event)
		{
			case ACCEPT:
				// This is the same video choice as the answer button: disabled without video in
				// the SDP, otherwise available but off for the user.
				if (!IncomingCallActivity.videoInSdp)
				{
					VideoBaseActivity.videoOption = VideoOption.OPTION_DISABLED;
				}
				else
				{
					VideoBaseActivity.videoOption = VideoOption.OPTION_ENABLED_USER_DISABLED;
				}
				listener.activity.acceptCall();
				break;
			case REJECT:
				// The reject flag is set before acceptPushCall and rejectCall, in the same order
				// as the reject button.
				PhApp.rejectIncomingCall = true;
				listener.activity.acceptPushCall();
				listener.activity.rejectCall();
				break;
			case ACCEPT_WITH_VIDEO:
				VideoBaseActivity.videoOption = VideoOption.OPTION_ENABLED_USER_ENABLED;
				listener.activity.acceptCall();
				break;
			default:
				break;
		}
	}
}
