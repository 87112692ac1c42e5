/*
 * Dialog callback for the logout dialog: confirming clears every stored preference and then stops
 * the app, while cancelling does nothing.
 */
package com.oblezo.android.pico;

import com.oblezo.android.pico.login.BasePicoStart;
import com.oblezo.android.pico.paltel.PaltelCallback;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.PrefsStore;

final class CmmsLogoutCallback implements PaltelCallback
{
	final CmmsLogoutTask task;

	CmmsLogoutCallback(final CmmsLogoutTask aTask)
	{
		task = aTask;
	}

	public final void onCancel()
	{
	}

	public final void onConfirm()
	{
		PrefsStore.clear();
		BasePicoStart.stopAndExit();
	}
}
