/*
 * Dialog button handler that cancels the dialog. It holds the drawing activity but does not use
 * it.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class DrawingDialogCancelListener implements DialogInterface.OnClickListener
{
	final DrawingActivity activity;
	
	DrawingDialogCancelListener(final DrawingActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		dialog.cancel();
	}
}
