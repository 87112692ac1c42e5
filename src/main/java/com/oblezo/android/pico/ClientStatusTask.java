/*
 * Background task that asks the CMMS API for the client status of the stored Pelephone username
 * and opens PelephoneInActivity as a popup with an OK button only when the result is 8.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

final class ClientStatusTask extends AsyncTask<Void, Void, Void>
{
	final DialPadActivity activity;
	
	ClientStatusTask(final DialPadActivity anActivity)
	{
		activity = anActivity;
	}
	
	private static Void checkClientStatus()
	{
		// -1 marks an unknown status. It never equals 8, so a failed lookup shows nothing.
		int callsLeft = -1;
		try
		{
			callsLeft = CmmsApi.getClientStatus(Prefs.getString(PrefKey.PELEPHONE_USERNAME));
		}
		catch (CmmsException e)
		{
			LogUtils.logErrorException("DialPad", "GetClientStatusTask", e);
			callsLeft = -1;
		}
		finally
		{
			if (callsLeft != 8)
			{
				// User doesn't need to see the activity
				return null;
			}
			// The activity is started from the application context, which is not an activity, so
			// the NEW_TASK flag set next is required.
			final Intent intent = new Intent(AppContext.getContext(), PelephoneInActivity.class);
			// Add these flags as we aren't really an activity
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Show the popup with the OK button
			intent.putExtra("show_ok_button", true);
			AppContext.getContext().startActivity(intent);
		}
		return null;
	}
	
	@Override
	protected Void doInBackground(final Void... params)
	{
		return checkClientStatus();
	}
}
