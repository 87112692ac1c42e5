/*
 * Long press on the clear key empties the number input, then calls appendToInput with an empty
 * string.
 */
package com.oblezo.android.pico;

import android.view.View;

final class DialPadClearLongClickListener implements View.OnLongClickListener
{
	final DialPadActivity activity;
	
	DialPadClearLongClickListener(final DialPadActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	public final boolean onLongClick(final View v)
	{
		// clear number from the inputTextField
		activity.numberInput.setText("");
		activity.appendToInput("");
		// Returning false leaves the long press unconsumed.
		return false;
	}
}
