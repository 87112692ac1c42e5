/*
 * Asks the service to deactivate the stored customer id in the background, while a non-cancelable
 * progress dialog covers the screen. onPreExecute shows the dialog, and doInBackground calls
 * LanguageResourceClient. onPostExecute closes the dialog and takes one of three outcomes: no
 * reply, success, or a reported failure. On success it resets the screen, turns off remember-me,
 * unregisters push and opens UPCDialogActivity with LoginResult.SERVICE_DEACTIVATED.
 */
package com.oblezo.android.pico;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.oblezo.android.pico.login.BasePicoStart;
import com.oblezo.android.pico.login.LoginResult;
import com.oblezo.android.pico.login.UPCDialogActivity;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.ws.settings.LanguageResourceClient;
import com.oblezo.ws.hostlynx.services.distribution.client.base.OperationFailureReasons;
import com.oblezo.ws.hostlynx.services.integration.client.v2.DeactivateServiceResultWrapper;

final class DeactivateServiceTask extends AsyncTask<Void, Void, Void> {

    final AppManagementActivity activity;

    private ProgressDialog progressDialog;

    /**
     * Null until doInBackground stores the reply; onPostExecute treats null as no reply at all.
     */
    DeactivateServiceResultWrapper result = null;

    private DeactivateServiceTask(final AppManagementActivity activity_) {
        activity = activity_;
    }

    DeactivateServiceTask(final AppManagementActivity activity_, byte unused) {
        this(activity_);
    }

    @Override
    protected Void doInBackground(final Void... params) {
        // The client is initialised before each call.
        LanguageResourceClient.initClient();
        result = LanguageResourceClient.deactivateService(Prefs.getString(PrefKey.UPC_CUSTOMER_ID));
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);

        // Any exception while cancelling is swallowed, so the outcome below is still handled.
        if (progressDialog != null) {
            try {
                progressDialog.cancel();
            } catch (Exception e) {
            }
        }

        if (this.result == null) {
            // Stays 0 when the last failure or its reason cannot be read, for example when any
            // link in the chain is null.
            int errorCode = 0;
            try {
                errorCode = LanguageResourceClient.getLastFailure().getFailureReason().getCode();
            } catch (Exception ex) {
            }
            AppManagementActivity.showFailure(activity, errorCode, ErrorKind.DEACTIVATE);
        }
        else if (this.result.getFailureReason() == OperationFailureReasons.NONE) {
            activity.resetUi();

            Prefs.setBoolean(PrefKey.UPC_REMEMBER_ME, false);

            BasePicoStart.unregisterPush();

            final Intent intent = new Intent(activity, UPCDialogActivity.class);
            intent.putExtra("LOGIN_RESULT", LoginResult.SERVICE_DEACTIVATED);
            activity.startActivity(intent);
        }
        else {
            // A reply whose reason is not NONE is reported with code -1, not with the reason's own
            // code.
            AppManagementActivity.showFailure(activity, -1, ErrorKind.DEACTIVATE);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(StringIds.im));
        progressDialog.setTitle(activity.getResources().getString(StringIds.in));
        // The dialog cannot be cancelled, so the user cannot leave it before the outcome is
        // handled.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
