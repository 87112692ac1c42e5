/*
 * Yes button of the exit dialog. With the CMMS logout feature on, it shows progress and starts
 * CmmsLogoutTask, which exits when it finishes; otherwise it stops the app at once.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

import com.oblezo.android.pico.login.BasePicoStart;

final class ExitConfirmListener implements DialogInterface.OnClickListener
{
	final ExitActivity activity;
	
	ExitConfirmListener(final ExitActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		if (FeatureFlags.isResourceTrue(ResourceIds.FEATURE_CMMS_LOGOUT))
		{
			activity.showProgress();
			new CmmsLogoutTask(activity).execute();
		}
		else
		{
			BasePicoStart.stopAndExit();
		}
	}
}
