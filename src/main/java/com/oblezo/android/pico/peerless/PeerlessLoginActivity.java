/*
 * Drives the device-bound login as a chain of AutoLoginHandler calls, each answered by one
 * AutoLoginListener callback. Each success starts the next step, and the last step ends in
 * finishLogin. The activity is both the listener and the PaltelCallback of its own error dialogs,
 * so onConfirm is the single entry point of the chain. onCreate reaches it either at once or
 * through the dialog of a passed error.
 */
package com.oblezo.android.pico.peerless;

import android.os.Bundle;

import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.gcm.GcmRegistrar;
import com.oblezo.android.pico.login.BaseCmmsLoginActivity;
import com.oblezo.android.pico.login.LoginErrorCode;
import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.android.pico.paltel.PaltelCallback;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

/**
 * The login of a device-bound account: language file, the account's credentials by the device id,
 * login and push token, then the app. Started with an "ERROR" extra, it first shows that error.
 * Each error offers to start again (confirm) or to close the app.
 */
public class PeerlessLoginActivity extends BaseCmmsLoginActivity implements AutoLoginListener, PaltelCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.loading_screen);
        showCmmsDialog(this, true);
        // The listener is set before any task starts, whether through onConfirm now or after the
        // error dialog.
        AutoLoginHandler.getInstance().setListener(this);
        int error = getIntent().getIntExtra("ERROR", -1);
        if (error != -1) {
            // The stored last error code is reset to -1 as soon as the passed error is shown.
            Prefs.setInt(PrefKey.PEERLESS_LAST_ERROR_CODE, -1);
            showError(LoginErrorCode.LOGIN, this, error);
        } else {
            // Without an error extra the chain starts at once, just as confirming an error dialog
            // would.
            onConfirm();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AutoLoginHandler.getInstance().setListener(null);
    }

    @Override
    public final void onConfirm() {
        showProgress();
        // Every start and every retry begins again from the language file.
        AutoLoginHandler.getInstance().retrieveStrings();
    }

    @Override
    public final void onCancel() {
        PicoStartTab.closeApp(true);
    }

    @Override
    public final void onLanguageResult(LoginResult result) {
        if (result == LoginResult.SUCCESS) {
            // The account is found by this device's id, which the handler keeps as the user name.
            AutoLoginHandler.getInstance().getUserCredentials(FeatureFlags.getDeviceId(this));
        } else {
            showError(LoginErrorCode.LANGUAGE, this, -1);
        }
    }

    @Override
    public final void onCredentialsResult(LoginResult result, int errorCode) {
        if (result == LoginResult.SUCCESS) {
            AutoLoginHandler.getInstance().login();
        } else {
            showError(LoginErrorCode.ACCOUNT_ERROR, this, errorCode);
        }
    }

    @Override
    public final void onLoginResult(LoginResult result, int errorCode) {
        if (result != LoginResult.SUCCESS) {
            showError(LoginErrorCode.LOGIN, this, errorCode);
            return;
        }
        // Unlike the operator login, a missing token is not an error here. The login then finishes
        // without an update.
        GcmRegistrar.register();
        String token = GcmRegistrar.getRegistrationId();
        // The token is sent only when it is present and differs from the one stored after the last
        // successful update.
        if (token != null && !token.equals(Prefs.getString(PrefKey.PALTEL_PUSH_TOKEN))) {
            AutoLoginHandler.getInstance().updatePushToken(token);
        } else {
            finishLogin();
        }
    }

    @Override
    public final void onPushTokenResult(LoginResult result, int errorCode) {
        if (result == LoginResult.SUCCESS) {
            // Storing the token lets later logins skip the update while it stays the same.
            Prefs.setString(PrefKey.PALTEL_PUSH_TOKEN, GcmRegistrar.getRegistrationId());
            finishLogin();
        } else {
            showError(LoginErrorCode.PUSH_TOKEN, this, errorCode);
        }
    }

    @Override
    public final void onSilentLoginError(LoginResult result, int errorCode) {
        // A failed silent login is shown as a login error, so confirming restarts the full chain
        // on this screen.
        showError(LoginErrorCode.LOGIN, this, errorCode);
    }

    /** Marks the device signed in, which lets the receivers log in silently, and opens the app. */
    private void finishLogin() {
        Prefs.setBoolean(PrefKey.PEERLESS_SIGNED_IN, true);
        // The progress is hidden only after PEERLESS_SIGNED_IN is stored.
        hideProgress();
        clearStatusIcon();
    }
}
