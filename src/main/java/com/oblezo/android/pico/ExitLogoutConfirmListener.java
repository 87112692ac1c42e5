package com.oblezo.android.pico;

import android.content.DialogInterface;

import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

/**
 * Forgets the stored account unless remember me is set, then closes the app with its SIP
 * session, so that the next start shows the login.
 */
final class ExitLogoutConfirmListener implements DialogInterface.OnClickListener
{
	final ExitActivity activity;
	
	ExitLogoutConfirmListener(final ExitActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		Prefs.getString(PrefKey.UPC_USERNAME);
		final boolean remember = Prefs.getBoolean(PrefKey.UPC_REMEMBER_ME);
		if (!remember)
		{
			// If not remembering clear out all information regarding
			// account.
			Prefs.setString(PrefKey.UPC_CUSTOMER_ID, null);
			Prefs.setString(PrefKey.UPC_USERNAME, null);
		}
		PicoStartTab.closeApp(true);
	}
}
