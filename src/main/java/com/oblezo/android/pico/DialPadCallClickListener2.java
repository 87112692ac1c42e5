/*
 * Call button handler for the dial pad. With an empty input it recalls the last number from the
 * call log; otherwise it places a call with the typed number.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.android.pico.contacts.CallLogManager;

final class DialPadCallClickListener2 implements View.OnClickListener
{
	final DialPadActivity activity;
	
	DialPadCallClickListener2(final DialPadActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	public final void onClick(final View v)
	{
		if (activity.numberInput.getText().toString().equals(""))
		{
			final String number = CallLogManager.getInstance().getLastNumber();
			activity.numberInput.setText(number);
			// The call log may have no last number. Then the cursor stays where it was and null is
			// passed to lookupNumber.
			if (number != null)
			{
				activity.cursorPosition = number.length();
			}
			activity.lookupNumber(number);
		}
		else
		{
			// launch a call and reset the input when it was handled
			if (FeatureFlags.placeCall(activity, activity.numberInput.getText().toString(), false, true))
			{
				activity.cursorPosition = 0;
				// clear number
				activity.numberInput.setText("");
			}
		}
	}
}
