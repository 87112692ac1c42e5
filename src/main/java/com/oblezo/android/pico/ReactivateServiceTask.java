/*
 * Reactivates the account in the background, shown behind a non-cancelable progress dialog. The
 * task authenticates, asks for reactivation, logs the phone engine out, waits for that logout and
 * then reads the combined login result. The results go into authResult, reactivateResult and
 * loginResult. onPostExecute reads these three fields to choose between resetting login state,
 * applying the new login, restarting through SplashActivity, or showing a help dialog. The wait
 * uses SettingsActivity.LOCK, which NotifyWaitersRunnable notifies.
 */
package com.oblezo.android.pico;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.c2dm.C2dmUtils;
import com.oblezo.android.pico.login.BasePicoStart;
import com.oblezo.android.pico.login.EmbeddedPage;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.ui.ConnectionHelper;
import com.oblezo.log.LogUtils;
import com.oblezo.log.ui.DialogHelper;
import com.oblezo.ws.settings.LanguageResourceClient;
import com.oblezo.ws.settings.LoginSettings;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BAuthenticateResultWrapper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.OperationFailureReasons;
import com.oblezo.ws.hostlynx.services.integration.client.v2.ReactivateServiceResultWrapper;

final class ReactivateServiceTask extends AsyncTask<Void, Void, Void> {

    final SettingsActivity activity;

    private ProgressDialog progressDialog;

    /**
     * Each result field stays null when its step is not reached or throws, and onPostExecute
     * relies on that.
     */
    BCombinedLoginResultWrapper loginResult = null;
    ReactivateServiceResultWrapper reactivateResult = null;
    BAuthenticateResultWrapper authResult = null;

    private ReactivateServiceTask(final SettingsActivity activity_) {
        activity = activity_;
    }

    ReactivateServiceTask(final SettingsActivity activity_, byte unused) {
        this(activity_);
    }

    /**
     * Runs on the background thread, and each step needs the one before it. There is no
     * reactivation without authResult, and no logout or login read unless reactivation reports
     * NONE.
     */
    private Void reactivate() {
        try {
            LanguageResourceClient.initClient();

            // The customer id is given as the default for the UUID lookup.
            authResult = LanguageResourceClient.authenticate(Prefs.getString(PrefKey.UPC_USERNAME),
                                                             Prefs.getString(PrefKey.UPC_UUID, Prefs.getString(PrefKey.UPC_CUSTOMER_ID)));

            if (authResult != null) {
                reactivateResult = LanguageResourceClient.reactivateService(Prefs.getString(PrefKey.UPC_CUSTOMER_ID));
                if (reactivateResult != null && reactivateResult.getFailureReason() == OperationFailureReasons.NONE) {
                    // A configured value of -1 selects BasePicoStart.defaultTimeout; any other
                    // value, such as 5000, is used as it is.
                    int unregisterTimeout = LoginSettings.getInstance().getSipUnregisterTimeout() == -1 ?
                    	BasePicoStart.defaultTimeout : LoginSettings.getInstance().getSipUnregisterTimeout();

                    LogUtils.logDebug("Settings", "unregisterTimeout " + unregisterTimeout);
                    // The callback and timeout are registered before logout is requested; the
                    // runnable is what wakes the wait below.
                    PhoneCommands.setLogoutCallback(unregisterTimeout, new NotifyWaitersRunnable(this));
                    C2dmUtils.addRegisterHeaders();
                    PhoneCommands.logout();

                    // Wait until the logout callback notifies, or the timeout expires
                    synchronized (SettingsActivity.LOCK) {
                        LogUtils.logDebug("BBB", "Before Wait");

                        try {
                            // Waits at most 15 seconds. wait releases LOCK meanwhile, so
                            // NotifyWaitersRunnable can take it and notify.
                            SettingsActivity.LOCK.wait(15000L);
                        }
                        catch (InterruptedException e) {
                            LogUtils.logDebug("BBB", "Thread interrupted");
                        }

                        LogUtils.logDebug("BBB", "After Wait");

                        // Read while still holding the lock, however the wait ended: notification,
                        // timeout or interrupt.
                        loginResult = LanguageResourceClient.getCombinedLoginResult();
                    }
                }
            }
        }
        catch (Throwable t) {
        }

        // After any throwable, fields already set keep their values and the rest stay null.
        return null;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        return reactivate();
    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);

        if (progressDialog != null) {
            try {
                progressDialog.cancel();
            } catch (Exception e) {
            }
        }

        // No authentication reply, so the last recorded failure decides between resetting login
        // state and the help dialog.
        if (authResult == null) {
            // Stays NONE when the last failure cannot be read, which leads to the help dialog.
            OperationFailureReasons failureReason = OperationFailureReasons.NONE;

            try {
                failureReason = LanguageResourceClient.getLastFailure().getFailureReason();
            }
            catch (Exception ex) {
                LogUtils.logError("Settings", String.valueOf(ex));
            }

            if (failureReason == OperationFailureReasons.AUTHORIZATION_REQUIRED ||
                	failureReason == OperationFailureReasons.ACCESS_DENIED) {

                SettingsActivity.resetLoginState();
            }
            else {
            	ConnectionHelper.showHelpDialog(activity,
                		StringIds.iM,
                		StringIds.iK,
                		StringIds.iJ,
                		StringIds.iL,
                		EmbeddedPage.HELP_RESET_ERROR
                );
            }
        }
        else if (authResult.getFailureReason() == OperationFailureReasons.AUTHORIZATION_REQUIRED ||
        		authResult.getFailureReason() == OperationFailureReasons.PASSWORD_CHANGED_NEED_ACTIVATE) {
            // Authentication replied but reported AUTHORIZATION_REQUIRED or
            // PASSWORD_CHANGED_NEED_ACTIVATE, so the login state is reset instead of going on.
            SettingsActivity.resetLoginState();
        }
        else if (reactivateResult != null && reactivateResult.getFailureReason() == OperationFailureReasons.NONE) {
            // Reactivation succeeded. A login result with reason NONE is applied and confirmed by
            // a dialog; a missing or failed one goes to the restart branch below.
            if (loginResult != null && loginResult.getFr() == OperationFailureReasons.NONE) {
                LoginManager.setLoginResult(loginResult);
                LoginManager.applyLoginResult(loginResult);

                activity.refreshAccountName();

                final DialogInterface.OnClickListener cancelhandler = new ReactivateCancelListener(this);
                final String alertTitle = activity.getString(StringIds.iP);
                final String alertMessage = activity.getString(StringIds.iN);
                DialogHelper.showDialog(activity,
                		alertTitle,
                        alertMessage,
                        cancelhandler,
                        activity.getString(StringIds.iO),
                        null,
                        null,
                        SettingsActivity.getDialogIcon()
                	);
            }
            else {
                // Without a usable login result the app is shut down and SplashActivity is started
                // again.
                activity.refreshInfoBar();

                BasePicoStart.shutdown(true, false);

                final Intent intent = new Intent(activity, SplashActivity.class);
                activity.startActivity(intent);
            }
        }
		else {
			// This covers everything else, including a reactivation reply that is null or failed.
			// When connected the task ends quietly; the help dialog shows only when there is no
			// connection.
			if (ConnectionHelper.isConnected(activity))
				return;

        	ConnectionHelper.showHelpDialog(activity,
            		StringIds.iM,
            		StringIds.iK,
            		StringIds.iJ,
            		StringIds.iL,
            		EmbeddedPage.HELP_RESET_ERROR
            );
		}
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(StringIds.im));
        progressDialog.setTitle(activity.getResources().getString(StringIds.in));
        // The dialog cannot be cancelled, so it stays up until onPostExecute closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
