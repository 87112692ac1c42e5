/*
 * Runs the combined-login request in the background and routes its outcome on the main thread.
 * Failures go to the activity's server-result handling as a failure code. A critical update stops
 * at its result screen. Otherwise the result is stored, a plain update notice may be set, and the
 * COMPLETE step starts.
 */
package com.oblezo.android.pico.login;

import android.os.AsyncTask;

import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.OperationFailureReasons;
import com.oblezo.ws.settings.LanguageResourceClient;

/**
 * Fetches the combined login result. A critical client update stops the login at the update
 * dialog; any other update is offered by a notification, and the login completes.
 */
final class ContinueLoginTask extends AsyncTask<Void, Void, BCombinedLoginResultWrapper> {

    private final UPCLoginActivity activity;

    ContinueLoginTask(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected BCombinedLoginResultWrapper doInBackground(Void... params) {
        return LanguageResourceClient.getCombinedLoginResult();
    }

    @Override
    protected void onPostExecute(BCombinedLoginResultWrapper result) {
        if (result == null || result.getFr() != OperationFailureReasons.NONE) {
            // The reason comes from the result if there is one, else from the client's last
            // failure, else SERVER_ERROR; a null result with no recorded failure reports
            // SERVER_ERROR's code.
            OperationFailureReasons reason = result != null ? result.getFr()
                    : LanguageResourceClient.getLastFailure() != null
                            ? LanguageResourceClient.getLastFailure().getFailureReason()
                            : OperationFailureReasons.SERVER_ERROR;
            UPCLoginActivity.handleServerResult(activity, reason.getCode());
            return;
        }
        // Stored before the update check, so the result is kept even when a critical update stops
        // the login.
        LoginManager.setLoginResult(result);
        LoginResult update = UPCLoginActivity.checkForUpdate(result);
        if (update == LoginResult.CRITICAL_UPDATE_VERSION) {
            UPCLoginActivity.showResult(activity, update);
            return;
        }
        if (update == LoginResult.UPDATE_VERSION) {
            // A plain update only sets the message; the login still goes on to COMPLETE.
            UpdateManager.setUpdateMessage(result.getUvfi(), false);
        }
        UPCLoginActivity.startStep(activity, LoginStep.COMPLETE);
    }
}
