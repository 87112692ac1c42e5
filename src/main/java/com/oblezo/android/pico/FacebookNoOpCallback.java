/*
 * Dialog callback whose confirm and cancel both do nothing, for dialogs that need no follow-up
 * action.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.paltel.PaltelCallback;

final class FacebookNoOpCallback implements PaltelCallback
{
	final FacebookActivity activity;
	
	FacebookNoOpCallback(final FacebookActivity anActivity)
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
	}
}
