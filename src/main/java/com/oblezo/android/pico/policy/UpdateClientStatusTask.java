/*
 * Runs the client status update that applyVoipPolicy starts. doInBackground sends the first status
 * given to execute for the stored user name and leaves success and errorCode in fields.
 * onPostExecute then reads them on the main thread. On success it saves the in preference; in
 * every case it clears the wrapper's updating flag and passes the current country access to every
 * listener.
 */
package com.oblezo.android.pico.policy;

import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.pelephone.PelephoneResult;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

import java.util.ArrayList;

/**
 * Sends a client status through CmmsApi.updateClientStatus on a background thread, then records the
 * result and notifies listeners on the main thread.
 */
final class UpdateClientStatusTask extends AsyncTask {
	final ACLocationManagerWrapper owner;

	UpdateClientStatusTask(final ACLocationManagerWrapper wrapper) {
		super();
		owner = wrapper;
	}

	/**
	 * Stays -1 unless CmmsApi throws CmmsException.
	 */
	private int errorCode = -1;
	/**
	 * False unless updateClientStatus returns true; any exception leaves it false.
	 */
	private boolean success;

	/**
	 * Returns the status it was given in every case, so onPostExecute can store it.
	 */
	private Integer updateClientStatus(final Integer... clientStatus) {

		try {

			LogUtils.logDebug("ACLocationManagerWrapper", "UpdateClientStatusTask2 with status: " + clientStatus[0]);

			success = CmmsApi.updateClientStatus(Prefs.getString(PrefKey.PELEPHONE_USERNAME),
					clientStatus[0].intValue());

		} catch (final CmmsException e) {
			errorCode = e.getErrorCode();
			LogUtils.logErrorException("ACLocationManagerWrapper", "UpdateClientStatusTask2", e);
			LogUtils.logDebug("ACLocationManagerWrapper", "cause: " + e.getCause());
			LogUtils.logDebug("ACLocationManagerWrapper", "getMessage: " + e.getMessage());

		} catch (final Throwable e) {
			LogUtils.logErrorException("ACLocationManagerWrapper", "UpdateClientStatusTask21", e);
		}
		return clientStatus[0];
	}

	@Override
	protected Object doInBackground(final Object... args) {
		// The cast holds because applyVoipPolicy passes an Integer[] as the whole varargs array.
		return updateClientStatus((Integer[]) args);
	}

	@Override
	protected void onPostExecute(final Object result2) {
		final Integer integer = (Integer) result2;
		super.onPostExecute(integer);
		PelephoneResult result;
		if (!success) {
			result = PelephoneResult.FAILURE;
		} else {
			result = PelephoneResult.SUCCESS;
			// Example: status 1 stores true and status 2 stores false.
			Prefs.setBoolean(PrefKey.PELEPHONE_IN_ENABLED,
					integer.intValue() == 1);
			Prefs.getBoolean(PrefKey.PELEPHONE_IN_ENABLED);
			EventBus.notifyStatusChanged();
		}
		LogUtils.logDebug("ACLocationManagerWrapper", "UpdateClientStatusTas2: " + result);
		int callingAccess;
		callingAccess = ConnectionPolicy.getCountryAccess(false);
		// On the path that started this task, this is the only place updating is cleared, so a new
		// refresh can begin only after the server has answered.
		ACLocationManagerWrapper.updating = false;
		for (final PolicyListener listener : (ArrayList<PolicyListener>) ACLocationManagerWrapper.listeners) {
			listener.onPolicyChanged(callingAccess);
		}
	}
}
