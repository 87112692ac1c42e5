/*
 * Runs the whole peerless sign-in in one background pass: fetch the language resource for the
 * default language, authenticate the user name, log in, then apply and cache the login result as
 * LoginTask does. The handler's silentLoginInProgress flag is true while this runs. A failure is
 * reported to the listener, or, when no listener is set, by opening PeerlessLoginActivity. Success
 * clears PEERLESS_NLP and, when PhApp.appInit is false, marks the session CRUSHED and either runs
 * PhApp.init or starts SipPhoneService.
 */
package com.oblezo.android.pico.peerless;

import android.content.Intent;
import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.ixlator.android.cmms.model.LanguageResourceResult;
import com.ixlator.android.cmms.model.ResponseStatus;
import com.oblezo.android.engine.SipPhoneService;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.pico.PhApp;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.cache.LoginCache;
import com.oblezo.android.pico.genericlogin.LoginMode;
import com.oblezo.android.pico.language.LanguageFileStore;
import com.oblezo.android.pico.language.LanguageStorage;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.login.SessionState;
import com.oblezo.android.pico.login.UPCLoginActivity;
import com.oblezo.android.pico.login.UpdateManager;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.android.pico.paltel.LoginResultConverter;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

import org.json.JSONException;

final class SilentLoginTask extends AsyncTask<Void, Void, Void> {
    final AutoLoginHandler loginHandler;
    private int errorCode;
    private LoginResult resultState;

    private SilentLoginTask(AutoLoginHandler handler) {
        loginHandler = handler;
        errorCode = -1;
    }

    SilentLoginTask(AutoLoginHandler handler, byte unused) {
        this(handler);
    }

    private Void silentLogin() {
        LanguageResourceResult languageResult;
        try {
            // resultState starts as SUCCESS and only the unsuccessful-language branch or a catch
            // block switches it to FAILURE.
            resultState = LoginResult.SUCCESS;
            // Set on the background thread and cleared only in onPostExecute, so it stays true
            // until the UI-thread callback runs.
            loginHandler.silentLoginInProgress = true;
            LogUtils.logDebug("PeerlessLoginHandler", "languaeg file");
            String upcDomain = Prefs.getString(PrefKey.UPC_DOMAIN);
            languageResult = CmmsApi.getClientLanguageResource(upcDomain != null ? upcDomain : AppContext.getContext().getString(StringIds.default_upc_domain),
                    LanguageFileStore.getDefaultLanguage(), "Android",
                    String.valueOf(LanguageFileStore.getInstance().getVersion()), LanguageStorage.storagePath, true);
            // A null or unsuccessful language result stops the sequence before authenticate or
            // login is called, leaving errorCode at -1.
            if (languageResult != null && languageResult.isSuccess()) {
                if (languageResult.getStatus() == ResponseStatus.NONE) {
                    new LanguageStorage();
                    LogUtils.logDebug("PeerlessLoginHandler",
                            "New language file from server, language: " + languageResult.getLanguage() + " version: " + languageResult.getVersion());
                    LanguageStorage.saveLanguage(languageResult.getLanguage(), languageResult.getVersion());
                }
                LogUtils.logDebug("PeerlessLoginHandler", "get user credentials");
                // A CmmsException from authenticate or login jumps to the catch below and skips
                // every preference and LoginManager write that follows.
                CmmsApi.authenticate(loginHandler.userName);
                LogUtils.logDebug("PeerlessLoginHandler", "login");
                BCombinedLoginResultWrapper resultWrapper = LoginResultConverter.convert(CmmsApi.login());
                Prefs.setString(PrefKey.SP_UUID_KEY, "3");
                com.oblezo.android.pico.login.LoginResult updateType = UPCLoginActivity.checkForUpdate(resultWrapper);
                if (updateType != null) {
                    String lastUpdateMsg = Prefs.getString(PrefKey.SP_LAST_UPDATE_MSG);
                    boolean isCriticalUpdate = updateType == com.oblezo.android.pico.login.LoginResult.CRITICAL_UPDATE_VERSION;
                    UpdateManager.getInstance();
                    UpdateManager.setUpdateMessage(lastUpdateMsg, isCriticalUpdate);
                }
                new LoginCache(null).save(resultWrapper);
                LoginManager.loginMode = LoginMode.LOGGED_IN;
                LoginManager.applyLoginResult(resultWrapper);
                Prefs.setInt(PrefKey.PEERLESS_LAST_ERROR_CODE, -1);
                Prefs.setLong(PrefKey.PEERLESS_LAST_TIME_LOGIN, System.currentTimeMillis());
            } else {
                resultState = LoginResult.FAILURE;
            }
        } catch (CmmsException e) {
            errorCode = e.getErrorCode();
            resultState = LoginResult.FAILURE;
            LogUtils.logErrorException("PeerlessLoginHandler", "LoginTask", e);
        } catch (JSONException e) {
            resultState = LoginResult.FAILURE;
        }
        return null;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return silentLogin();
    }

    @Override
    protected final void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        LogUtils.logDebug("PeerlessLoginHandler", "SilentLoginTask: " + resultState);
        loginHandler.silentLoginInProgress = false;
        LogUtils.logDebug("aaa", "resultState " + resultState);
        LogUtils.logDebug("aaa", "errorCode " + errorCode);
        // Example: FAILURE with errorCode 2 or 9999 skips this block and falls into the success
        // path below, which clears PEERLESS_NLP. FAILURE with -1 or any other code enters this
        // block.
        if (resultState == LoginResult.FAILURE && errorCode != 2 && errorCode != 9999) {
            // The settings notification is shown only while PEERLESS_NLP is true.
            // GetUserCredentialsTask and the path below set it to false.
            if (Prefs.getBoolean(PrefKey.PEERLESS_NLP)) {
                LogUtils.logDebug("aaa", "set NLP");
                NotificationUtils.getInstance();
                NotificationUtils.showSettingsNotification();
            }
            // Stored before either reporting route, so the code is saved even when no listener is
            // attached.
            Prefs.setInt(PrefKey.PEERLESS_LAST_ERROR_CODE, errorCode);
            if (loginHandler.listener != null) {
                loginHandler.listener.onSilentLoginError(resultState, errorCode);
                return;
            }
            // No listener attached: open the login screen to show the error
            Intent i = new Intent(AppContext.getContext(), PeerlessLoginActivity.class);
            i.putExtra("ERROR", errorCode);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context rather than from an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(i);
            return;
        }
        LogUtils.logDebug("aaa", "NLP false");
        Prefs.setBoolean(PrefKey.PEERLESS_NLP, false);
        // Runs only when PhApp.appInit is false. Otherwise a successful silent login ends after
        // clearing PEERLESS_NLP.
        if (!PhApp.appInit) {
            LoginManager.setSessionState(SessionState.CRUSHED);
            LogUtils.logDebug("aaa", "Prefs2.getBoolean(PF.SECOND_RESTART_MODE_WITH_SILENT_LOGIN) " + Prefs.getBoolean(PrefKey.SECOND_RESTART_MODE_WITH_SILENT_LOGIN));
            // The flag is cleared so it acts once, and PhApp.init then runs instead of starting
            // SipPhoneService.
            if (Prefs.getBoolean(PrefKey.SECOND_RESTART_MODE_WITH_SILENT_LOGIN)) {
                Prefs.setBoolean(PrefKey.SECOND_RESTART_MODE_WITH_SILENT_LOGIN, false);
                PhApp.init();
                return;
            }
            AppContext.getContext().startService(new Intent(AppContext.getContext(), SipPhoneService.class));
        }
    }
}
