/*
 * Brush size choice that sets both stroke and brush size to the activity's maxSize and dismisses
 * the dialog. It also turns erase mode off, so later strokes draw instead of erasing.
 */
package com.oblezo.android.pico;

import android.app.Dialog;
import android.view.View;

final class DrawingDialogFirstOptionListener implements View.OnClickListener
{
	final DrawingActivity activity;
	final Dialog dialog;
	
	DrawingDialogFirstOptionListener(final DrawingActivity anActivity, final Dialog aDialog)
	{
		activity = anActivity;
		dialog = aDialog;
	}
	
	@Override
	public final void onClick(final View v)
	{
		// Set the current brush size value.
		activity.drawingView.setStrokeSize((activity.maxSize));
		activity.drawingView.setBrushSize(activity.maxSize);
		dialog.dismiss();
		activity.drawingView.setEraseMode(false);
	}
}
