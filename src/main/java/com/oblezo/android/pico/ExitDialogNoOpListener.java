/*
 * Dialog button handler with an empty body. The activity reference is stored but never used.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class ExitDialogNoOpListener implements DialogInterface.OnClickListener
{
	final ExitActivity activity;
	
	ExitDialogNoOpListener(final ExitActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// No operation.
	}
}
