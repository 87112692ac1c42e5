/*
 * Dialog callback where confirming refreshes the activity's status icon, the same action as
 * FacebookRetryClickListener, and cancelling does nothing.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.paltel.PaltelCallback;

final class FacebookRetryCallback implements PaltelCallback
{
	final FacebookActivity activity;
	
	FacebookRetryCallback(final FacebookActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	public final void onCancel()
	{
	}
	
	@Override
	public final void onConfirm()
	{
		activity.refreshStatusIcon();
	}
}
