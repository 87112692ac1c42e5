package com.oblezo.android.pico;

/**
 * Closes the screen only if the push number equals the displayed name.
 */
final class IncomingMissedCallRunnable implements Runnable
{
	final IncomingMissedCallListener listener;
	final String number;
	
	IncomingMissedCallRunnable(final IncomingMissedCallListener aListener, final String aNumber)
	{
		listener = aListener;
		number = aNumber;
	}
	
	@Override
	public final void run()
	{
		// look if the push was for this activity
		if (number.equals(listener.activity.displayName) == false)
		{
			// A push for a different number leaves this screen open.
			return;
		}
		// finish this activity, stop the call
		listener.activity.acceptPushCall();
		listener.activity.finish();
	}
}
