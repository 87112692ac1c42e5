/*
 * Finishes a login in two phases: the held login result is saved to the login cache off the main
 * thread, then, on the main thread, the session is marked logged in, the result applied and
 * success shown.
 */
package com.oblezo.android.pico.login;

import android.os.AsyncTask;

import com.oblezo.android.pico.cache.LoginCache;
import com.oblezo.android.pico.genericlogin.LoginMode;

/**
 * Keeps the login result for the next start, makes it the session's, and opens the app.
 */
final class CompleteLoginTask extends AsyncTask<Void, Void, Void> {

    private final UPCLoginActivity activity;

    CompleteLoginTask(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Saves what LoginManager already holds, so the result must be set before this task runs.
        new LoginCache(activity).save(LoginManager.getLoginResult());
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Set before applying, so the debug line in applyLoginResult logs LOGGED_IN.
        LoginManager.loginMode = LoginMode.LOGGED_IN;
        LoginManager.applyLoginResult(LoginManager.getLoginResult());
        UPCLoginActivity.showResult(activity, LoginResult.SUCCESS);
    }
}
