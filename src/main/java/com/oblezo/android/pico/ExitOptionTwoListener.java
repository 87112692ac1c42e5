/*
 * Second exit option, which asks the activity to show a confirm dialog wired to its noListener
 * with the no title and message.
 */
package com.oblezo.android.pico;

import android.view.View;

final class ExitOptionTwoListener implements View.OnClickListener
{
	final ExitActivity activity;
	
	ExitOptionTwoListener(final ExitActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	public final void onClick(final View v)
	{
		activity.showConfirmDialog(activity.noListener, ResourceIds.EXIT_NO_TITLE,
				ResourceIds.EXIT_NO_MESSAGE);
	}
}
