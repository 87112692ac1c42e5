/*
 * Runs the logout call off the UI thread, then on the UI thread hides the progress and either
 * exits at once or first asks the user through a dialog. For a Pelephone client login it reports
 * status 2 for the stored username; otherwise, when a Facebook token is stored, it disconnects the
 * social network. Both exit paths clear all stored preferences before stopping the app.
 */
package com.oblezo.android.pico;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.oblezo.android.pico.genericlogin.GenericLoginHelper;
import com.oblezo.android.pico.genericlogin.LoginType;
import com.oblezo.android.pico.login.BasePicoStart;
import com.oblezo.android.pico.paltel.AlertDialogs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.PrefsStore;
import com.oblezo.android.pico.social.NativeContactChecker;
import com.oblezo.log.LogUtils;

final class CmmsLogoutTask extends AsyncTask<Void, Void, Void>
{
	final ExitActivity activity;
	private boolean success;

	CmmsLogoutTask(final ExitActivity anActivity)
	{
		// Starts true, so only a false result from updateClientStatus can block the direct exit.
		success = true;
		activity = anActivity;
	}

	protected Void doInBackground(final Void... params)
	{
		try
		{
			CmmsApi.setReadTimeout(5000);
			CmmsApi.setConnectTimeout(5000);
			if (GenericLoginHelper.getLoginType() == LoginType.PELEPHONE_CLIENT)
			{
				success = CmmsApi.updateClientStatus(Prefs.getString(PrefKey.PELEPHONE_USERNAME), 2);
			}
			else if (Prefs.getString(PrefKey.FACEBOOK_TOKEN) != null)
			{
				CmmsApi.disconnectSocialNetwork(NativeContactChecker.getInstance().getContactInfo());
			}
		}
		catch (Throwable t)
		{
			// Any failure is only logged, so success keeps its initial true and the direct exit
			// goes ahead.
			LogUtils.logErrorException(ExitActivity.TAG, "CmmsLogoutTask", t);
		}

		return null;
	}

	protected void onPostExecute(final Void aVoid)
	{
		super.onPostExecute(aVoid);
		activity.hideProgress();
		// The dialog appears only when the status update returned false and the logout feature
		// flag is on.
		if ((!success) && (FeatureFlags.isResourceTrue(ResourceIds.FEATURE_PALTEL_LOGOUT)))
		{
			AlertDialogs.showPaltelDialog(activity, new CmmsLogoutCallback(this),
					activity.getString(ResourceIds.PALTEL_LOGOUT_TITLE),
					activity.getString(ResourceIds.PALTEL_LOGOUT_MESSAGE), true);
		}
		else
		{
			PrefsStore.clear();
			BasePicoStart.stopAndExit();
		}
	}
}
