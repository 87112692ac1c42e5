/*
 * First exit option, which asks the activity to show a confirm dialog wired to its yesListener
 * with the yes title and message.
 */
package com.oblezo.android.pico;

import android.view.View;

final class ExitOptionOneListener implements View.OnClickListener
{
	final ExitActivity activity;
	
	ExitOptionOneListener(final ExitActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	public final void onClick(final View v)
	{
		activity.showConfirmDialog(activity.yesListener, ResourceIds.EXIT_YES_TITLE,
				ResourceIds.EXIT_YES_MESSAGE);
	}
}
