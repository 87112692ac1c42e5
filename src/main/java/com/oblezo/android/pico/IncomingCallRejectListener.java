/*
 * Reject button handler. It sets the reject flag and calls acceptPushCall and rejectCall, then
 * applies the VoIP policy if that feature is on.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.login.LoginState;
import com.oblezo.android.pico.policy.ACLocationManagerWrapper;

final class IncomingCallRejectListener implements View.OnClickListener
{
	final IncomingCallActivity activity;

	IncomingCallRejectListener(final IncomingCallActivity anActivity)
	{
		activity = anActivity;
	}

	@Override
	public final void onClick(final View v)
	{
		// reject the call
		PhApp.rejectIncomingCall = true;
		activity.acceptPushCall();
		activity.rejectCall();
		if (FeatureFlags.isResourceTrue(ResourceIds.FEATURE_VOIP_POLICY))
		{
			// The policy is applied only when the country access check returns a state other than
			// LOCATION_UNAVAILABLE.
			if (ConnectionPolicy.getCountryAccess(false) != LoginState.LOCATION_UNAVAILABLE)
			{
				ACLocationManagerWrapper.getInstance().applyVoipPolicy();
			}
		}
	}
}
