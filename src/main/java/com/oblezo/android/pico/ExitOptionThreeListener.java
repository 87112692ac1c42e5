/*
 * Third exit option, which opens the activity's confirm dialog with its cancelListener and the
 * cancel title and message resource ids.
 */
package com.oblezo.android.pico;

import android.view.View;

final class ExitOptionThreeListener implements View.OnClickListener
{
	final ExitActivity activity;
	
	ExitOptionThreeListener(final ExitActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	public final void onClick(final View v)
	{
		activity.showConfirmDialog(activity.cancelListener, ResourceIds.EXIT_CANCEL_TITLE,
				ResourceIds.EXIT_CANCEL_MESSAGE);
	}
}
