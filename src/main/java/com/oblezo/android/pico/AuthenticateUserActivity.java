/*
 * Signs the user in to the HostLynx service from a screen that shows the last user name kept. The
 * login button starts an AsyncTask that shows progress, runs the request on a worker thread and
 * returns to the UI thread with the result. A failed or missing result is shown with a failure
 * code. A good result stores the user name, customer id, token, activation flag and credentials,
 * in that order, and closes the screen.
 */
package com.oblezo.android.pico;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.ui.DialogHelper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BAuthenticateResultWrapper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.OperationFailureReasons;
import com.oblezo.ws.settings.LanguageResourceClient;

/**
 * Authenticates the user with the HostLynx service by user name and password. A good answer keeps
 * the user, the customer, its key and the device's account, as the login does, and closes the
 * screen; a failure is shown with its code.
 */
public class AuthenticateUserActivity extends BasePicoActivity {

    EditText usernameField;
    EditText passwordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.authenticate_user);
        usernameField = (EditText) findViewById(ViewIds.usernameInput);
        passwordField = (EditText) findViewById(ViewIds.passwordInput);
        // The same key is written at 828 after a good answer, so the field shows the last user
        // name that authenticated.
        usernameField.setText(Prefs.getString(PrefKey.UPC_USERNAME));
        findViewById(ViewIds.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is trimmed, but the password is passed exactly as typed; each
                // click starts a new task.
                new AuthenticateTask(usernameField.getText().toString().trim(),
                        passwordField.getText().toString()).execute();
            }
        });
    }

    /** Authenticates off the UI thread behind the progress dialog. */
    private final class AuthenticateTask extends AsyncTask<Void, Void, BAuthenticateResultWrapper> {
        private final String username;
        private final String password;

        AuthenticateTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected BAuthenticateResultWrapper doInBackground(Void... params) {
            // The client is set up again before every request; a null result is passed on to
            // onPostExecute as a failure.
            LanguageResourceClient.initClient();
            return LanguageResourceClient.authenticate(username, password);
        }

        @Override
        protected void onPostExecute(BAuthenticateResultWrapper result) {
            // Progress is hidden first so that it is gone on both the failure path and the success
            // path.
            hideProgress();
            if (result == null || result.getFailureReason() != OperationFailureReasons.NONE) {
                // The failure code comes from the result's own reason, or, when the result is
                // null, from the client's last failure, or else SERVER_ERROR. A null result with
                // no last failure therefore shows the wrong-credentials message followed by the
                // SERVER_ERROR code in parentheses.
                OperationFailureReasons reason = result != null ? result.getFailureReason()
                        : LanguageResourceClient.getLastFailure() != null
                                ? LanguageResourceClient.getLastFailure().getFailureReason()
                                : OperationFailureReasons.SERVER_ERROR;
                DialogHelper.show(AuthenticateUserActivity.this,
                        getString(StringIds.wrongCredentialsMessage) + " (" + reason.getCode() + ")");
                return;
            }
            String customerId = result.getCustomerId();
            Prefs.setString(PrefKey.UPC_USERNAME, username);
            Prefs.setString(PrefKey.UPC_CUSTOMER_ID, customerId);
            // The token and the activation flag are both kept under the customer id that this same
            // answer returned.
            AppPrefs.setUpcUuid(customerId, result.getToken());
            AppPrefs.setUpcActivate(customerId, true);
            LoginManager.setCredentials(result.getCredentials());
            DialogHelper.show(AuthenticateUserActivity.this, getString(StringIds.authenticated));
            finish();
        }
    }
}
