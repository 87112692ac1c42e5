/*
 * Send button handler. When the call launcher feature flag is on, it hands the typed number to
 * CallLauncher; otherwise it only clears the dialed number.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.android.pico.phone.CallLauncher;

final class DialPadSendClickListener implements View.OnClickListener
{
	final DialPadActivity activity;
	
	DialPadSendClickListener(final DialPadActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	public final void onClick(final View v)
	{
		final String number = activity.numberInput.getText().toString();
		if (FeatureFlags.isResourceTrue(ResourceIds.FEATURE_CALL_LAUNCHER))
		{
			CallLauncher.launchCall(activity, number);
		}
		else
		{
			activity.clearDialedNumber();
		}
	}
}
