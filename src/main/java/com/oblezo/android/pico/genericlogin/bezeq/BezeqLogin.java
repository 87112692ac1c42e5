/*
 * Both web-service calls run off the main thread in an AsyncTask: the stored username and key are
 * authenticated, then the combined login result is fetched. A failure at either call makes
 * doInBackground return null, which onPostExecute turns into onFailure. Only a result that passed
 * both checks is cached and then reported on the main thread, with onSuccess first and onStart
 * after it.
 */
package com.oblezo.android.pico.genericlogin.bezeq;

import android.app.Activity;
import android.os.AsyncTask;

import com.oblezo.android.pico.cache.LoginCache;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BAuthenticateResultWrapper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.OperationFailureReasons;
import com.oblezo.ws.settings.LanguageResourceClient;

/**
 * The Bezeq build's silent login: the remembered user logs in to the web service again with the
 * key that the last login gave the device, and the new login result is kept (LoginCache), so
 * that the session can be restored from it.
 */
public final class BezeqLogin {

    private BezeqLogin() {
    }

    public static void login(final Activity activity, final BezeqCallback callback) {
        new AsyncTask<Void, Void, BCombinedLoginResultWrapper>() {
            @Override
            protected BCombinedLoginResultWrapper doInBackground(Void... params) {
                LanguageResourceClient.initClient();
                // The customer id is read first because it is passed as the second argument of the
                // UUID lookup.
                String customerId = Prefs.getString(PrefKey.UPC_CUSTOMER_ID);
                BAuthenticateResultWrapper auth = LanguageResourceClient.authenticate(
                        Prefs.getString(PrefKey.UPC_USERNAME), Prefs.getString(PrefKey.UPC_UUID, customerId));
                // A missing answer, or any failure reason other than NONE, stops the login before
                // credentials are set, so a failed authentication leaves the earlier credentials
                // in place.
                if (auth == null || auth.getFailureReason() != OperationFailureReasons.NONE) {
                    return null;
                }
                // The credentials are set before the second call, the order this task keeps
                // between the two requests.
                LoginManager.setCredentials(auth.getCredentials());
                BCombinedLoginResultWrapper result = LanguageResourceClient.getCombinedLoginResult();
                if (result == null || result.getFr() != OperationFailureReasons.NONE) {
                    return null;
                }
                // The result is cached on the background thread, and only once it has passed both
                // checks.
                new LoginCache(activity).save(result);
                return result;
            }

            @Override
            protected void onPostExecute(BCombinedLoginResultWrapper result) {
                // null stands for every failure, whichever call caused it, so the callback cannot
                // tell them apart.
                if (result == null) {
                    callback.onFailure();
                    return;
                }
                callback.onSuccess();
                callback.onStart();
            }
        }.execute();
    }
}
