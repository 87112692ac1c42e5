/*
 * Confirm button of the drawing dialog. It starts a new drawing on the activity's drawing view,
 * then dismisses the dialog.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class DrawingDialogConfirmListener implements DialogInterface.OnClickListener
{
	final DrawingActivity activity;
	
	DrawingDialogConfirmListener(final DrawingActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// Clear the drawing.
		activity.drawingView.startNew();
		dialog.dismiss();
	}
}
