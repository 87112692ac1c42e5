/*
 * Eraser size choice that puts the drawing view in erase mode, sets the stroke to the activity's
 * minSize and dismisses the dialog. The brush size is left unchanged.
 */
package com.oblezo.android.pico;

import android.app.Dialog;
import android.view.View;

final class DrawingDialogEnableThirdListener implements View.OnClickListener
{
	final DrawingActivity activity;
	final Dialog dialog;
	
	DrawingDialogEnableThirdListener(final DrawingActivity anActivity, final Dialog aDialog)
	{
		activity = anActivity;
		dialog = aDialog;
	}
	
	@Override
	public final void onClick(final View v)
	{
		// Set the current brush size value.
		activity.drawingView.setEraseMode(true);
		activity.drawingView.setStrokeSize(activity.minSize);
		dialog.dismiss();
	}
}
