package com.oblezo.android.pico.login;

import android.os.AsyncTask;

import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BAuthenticateResultWrapper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.OperationFailureReasons;
import com.oblezo.ws.settings.LanguageResourceClient;

/**
 * Authenticates the form's user: with the typed password, or, when none is typed, with the key
 * that the customer's last login gave the device. A good answer keeps the customer, its key and
 * the device's account and goes on to the terms; a failure goes to
 * UPCLoginActivity.handleServerResult.
 */
final class LoginTask extends AsyncTask<Void, Void, BAuthenticateResultWrapper> {

    private final UPCLoginActivity activity;
    private String username;
    private String password;

    LoginTask(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        username = activity.getUsername();
        password = activity.passwordField.getText().toString();
        if (password.equals("")) {
            password = Prefs.getString(PrefKey.UPC_UUID, Prefs.getString(PrefKey.UPC_CUSTOMER_ID));
        }
    }

    @Override
    protected BAuthenticateResultWrapper doInBackground(Void... params) {
        return LanguageResourceClient.authenticate(username, password);
    }

    @Override
    protected void onPostExecute(BAuthenticateResultWrapper result) {
        if (result == null || result.getFailureReason() != OperationFailureReasons.NONE) {
            OperationFailureReasons reason = result != null ? result.getFailureReason()
                    : LanguageResourceClient.getLastFailure() != null
                            ? LanguageResourceClient.getLastFailure().getFailureReason()
                            : OperationFailureReasons.SERVER_ERROR;
            UPCLoginActivity.handleServerResult(activity, reason.getCode());
            return;
        }
        String customerId = result.getCustomerId();
        Prefs.setString(PrefKey.UPC_CUSTOMER_ID, customerId);
        AppPrefs.setUpcUuid(customerId, result.getToken());
        AppPrefs.setUpcActivate(customerId, true);
        activity.activateCode = customerId;
        LoginManager.setCredentials(result.getCredentials());
        UPCLoginActivity.startStep(activity, LoginStep.TERMS);
    }
}
