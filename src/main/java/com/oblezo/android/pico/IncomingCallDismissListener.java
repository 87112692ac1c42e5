/*
 * Dialog action that finishes the incoming call screen and then calls acceptPushCall on it.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.ui.DialogCallback;

final class IncomingCallDismissListener implements DialogCallback
{
	final IncomingCallActivity activity;
	
	IncomingCallDismissListener(final IncomingCallActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	public final void onAction()
	{
		// close this activity
		activity.finish();
		activity.acceptPushCall();
	}
}
