/*
 * Answer button on the incoming call screen. It stops the ringer, chooses the video option from
 * IncomingCallActivity.videoInSdp, then accepts the call.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.android.infra.Ringer;

final class IncomingCallAcceptListener implements View.OnClickListener
{
	final IncomingCallActivity activity;

	IncomingCallAcceptListener(final IncomingCallActivity anActivity)
	{
		activity = anActivity;
	}

	@Override
	public final void onClick(final View v)
	{
		Ringer.stopMediaPlayer();
		Ringer.stopRingtone(false);
		// Without video in the SDP, video is disabled; with it, video stays available but starts
		// off for the user.
		if (!IncomingCallActivity.videoInSdp)
		{
			VideoBaseActivity.videoOption = VideoOption.OPTION_DISABLED;
		}
		else
		{
			VideoBaseActivity.videoOption = VideoOption.OPTION_ENABLED_USER_DISABLED;
		}
		// accept the call
		activity.acceptCall();
	}
}
