/*
 * Retry button handler that asks the Facebook activity to refresh its status icon.
 */
package com.oblezo.android.pico;

import android.view.View;

final class FacebookRetryClickListener implements View.OnClickListener
{
	final FacebookActivity activity;
	
	FacebookRetryClickListener(final FacebookActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	public final void onClick(final View v)
	{
		activity.refreshStatusIcon();
	}
}
