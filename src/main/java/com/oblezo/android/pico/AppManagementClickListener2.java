/*
 * Opens a confirm dialog when the view is clicked, passing the activity's appInfo along with the
 * title, message and two button resource ids.
 */
package com.oblezo.android.pico;

import android.view.View;

final class AppManagementClickListener2 implements View.OnClickListener
{
	final AppManagementActivity activity;

	AppManagementClickListener2(final AppManagementActivity anActivity)
	{
		activity = anActivity;
	}

	@Override
	public final void onClick(final View v)
	{
		activity.showConfirmDialog(activity.appInfo, ResourceIds.APP_DIALOG_TITLE,
				ResourceIds.APP_DIALOG_MESSAGE, ResourceIds.APP_POSITIVE_BUTTON, ResourceIds.APP_NEGATIVE_BUTTON);
	}
}
