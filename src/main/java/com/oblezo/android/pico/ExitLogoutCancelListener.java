package com.oblezo.android.pico;

import android.content.DialogInterface;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

/**
 * Closes the dialog. Unless remember me is set, it forgets the stored customer ID and username.
 * Then the app closes.
 */
final class ExitLogoutCancelListener implements DialogInterface.OnClickListener
{
	final ExitActivity activity;
	
	ExitLogoutCancelListener(final ExitActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		dialog.cancel();
		final boolean remember = Prefs.getBoolean(PrefKey.UPC_REMEMBER_ME);
		if (!remember)
		{
			// If not remembering clear out all information regarding
			// account.
			Prefs.setString(PrefKey.UPC_CUSTOMER_ID, null);
			Prefs.setString(PrefKey.UPC_USERNAME, null);
		}
		// The app closes; its SIP session closes too only when remember me is off, which matches
		// whether the credentials were just cleared.
		PicoStartTab.closeApp(!Prefs.getBoolean(PrefKey.UPC_REMEMBER_ME));
	}
}
