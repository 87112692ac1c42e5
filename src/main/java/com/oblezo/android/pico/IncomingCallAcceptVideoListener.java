/*
 * Answer-with-video button. It sets VideoBaseActivity.videoOption to OPTION_ENABLED_USER_ENABLED
 * before accepting, regardless of videoInSdp.
 */
package com.oblezo.android.pico;

import android.view.View;

final class IncomingCallAcceptVideoListener implements View.OnClickListener
{
	final IncomingCallActivity activity;

	IncomingCallAcceptVideoListener(final IncomingCallActivity anActivity)
	{
		activity = anActivity;
	}

	@Override
	public final void onClick(final View v)
	{
		VideoBaseActivity.videoOption = VideoOption.OPTION_ENABLED_USER_ENABLED;
		activity.acceptCall();
	}
}
