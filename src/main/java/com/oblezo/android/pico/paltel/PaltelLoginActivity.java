/*
 * Drives signup and login as a chain of LoginHandler calls, each answered by one LoginListener
 * callback. The language file leads either to an immediate login, when CMMS_LOGGED_IN is set, or
 * to the welcome step. From there the form leads to validation, the code to signup, signup to
 * login, and login to the push token and then the address book check. showStep keeps one of the
 * three panels visible at a time. The activity registers as listener in onCreate and clears itself
 * in onDestroy, after which the tasks drop their results.
 */
package com.oblezo.android.pico.paltel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.gcm.GcmRegistrar;
import com.oblezo.android.pico.login.BaseCmmsLoginActivity;
import com.oblezo.android.pico.login.LoginErrorCode;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

import java.util.Locale;

/**
 * The operator's login and signup in one screen: the welcome step (continue, or log in again),
 * the numbers form, the code the server sent, then login, push token and address book. It is the
 * listener of LoginHandler's results.
 */
public class PaltelLoginActivity extends BaseCmmsLoginActivity implements LoginListener {

    /** The last number typed into the first field; the form shows it again. */
    String firstInput;
    /** The SIM's region code, for the phone number check. */
    String countryCode;
    /** The verification method sent with the numbers; null lets the server choose. */
    String pendingCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.paltel_login);
        // The SIM's country is preferred. With no SIM value or an empty one, the default locale's
        // country is used. It is uppercased in the US locale, so for example "de" becomes "DE"
        // whatever the device language.
        String iso = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        countryCode = (iso == null || iso.equals("") ? Locale.getDefault().getCountry() : iso).toUpperCase(Locale.US);
        // Starts on the welcome panel, covered by the progress and the dialog until the language
        // file answers.
        showStep(false, false);
        // The listener must be set before retrieveStrings so that onLanguageLoaded reaches this
        // activity.
        LoginHandler.getInstance().setListener(this);
        showProgress();
        showCmmsDialog(this, false);
        LoginHandler.getInstance().retrieveStrings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginHandler.getInstance().setListener(null);
    }

    /** Shows the numbers form, or the code entry, or (neither) the welcome step. */
    private void showStep(boolean form, boolean code) {
        findViewById(ViewIds.paltel_welcome).setVisibility(!form && !code ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.paltel_form).setVisibility(form ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.paltel_code).setVisibility(code ? View.VISIBLE : View.GONE);
    }

    /**
     * Reached only when CMMS_LOGGED_IN is not set, on a device that has not yet signed up.
     */
    private void showWelcome() {
        hideProgress();
        showStep(false, false);
        ((Button) findViewById(ViewIds.paltel_terms_button)).setOnClickListener(new TermsClickListener(this));
        ((Button) findViewById(ViewIds.paltel_login_button)).setOnClickListener(new LoginClickListener(this));
    }

    /** The terms, before the form: accepting goes on, cancelling ends the login. */
    final void showTerms() {
        new AlertDialog.Builder(this).setTitle(getString(StringIds.paltel_terms_title))
                .setMessage(getString(StringIds.paltel_terms_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Prefs.setBoolean(PrefKey.UPC_T_AND_C, false);
                        continueWithoutTerms();
                    }
                }).setNegativeButton(android.R.string.cancel, new CancelDialogListener(this)).setCancelable(false).show();
    }

    final void continueWithoutTerms() {
        showStep(true, false);
        TextView status = (TextView) findViewById(ViewIds.paltel_status);
        EditText first = (EditText) findViewById(ViewIds.paltel_first_input);
        Button submit = (Button) findViewById(ViewIds.paltel_submit_button);
        // firstInput is null on the first showing, and the field then keeps the layout's text.
        if (firstInput != null) {
            first.setText(firstInput);
        }
        // The watcher only reacts to later edits, so the next line sets the button's first state.
        // An empty first field keeps submit disabled.
        first.addTextChangedListener(new ButtonEnableWatcher(this, first, submit));
        submit.setEnabled(!first.getText().toString().equals(""));
        submit.setOnClickListener(new SubmitClickListener(this, status, first,
                (EditText) findViewById(ViewIds.paltel_second_input), (EditText) findViewById(ViewIds.paltel_third_input),
                (EditText) findViewById(ViewIds.paltel_fourth_input)));
    }

    /**
     * Shown once validation succeeds. The verify and resend buttons get fresh listeners bound to
     * the code field.
     */
    private void showCodeEntry() {
        hideProgress();
        showStep(false, true);
        ((Button) findViewById(ViewIds.paltel_verify_button)).setOnClickListener(
                new VerifyClickListener(this, (EditText) findViewById(ViewIds.paltel_code_input)));
        ((Button) findViewById(ViewIds.paltel_resend_button)).setOnClickListener(new ResendCodeClickListener(this));
    }

    /**
     * cancelLogin also hides the progress, while closeLogin only finishes.
     */
    final void cancelLogin() {
        hideProgress();
        finish();
    }

    final void closeLogin() {
        finish();
    }

    /** Starts again from the language file. */
    final void retryLogin() {
        // Restarts the whole chain, so a success passes through onLanguageLoaded again.
        showProgress();
        LoginHandler.getInstance().retrieveStrings();
    }

    /** Opens the app: the main screen, or the Facebook screen on the first login. */
    final void startApp() {
        hideProgress();
        clearStatusIcon();
    }

    @Override
    public final void onLanguageLoaded(LoginResult loginResult) {
        if (loginResult != LoginResult.SUCCESS) {
            // The DialogCallback decides between retry and exit. The -1 means there is no server
            // error code.
            showError(LoginErrorCode.LANGUAGE, new DialogCallback(this), -1);
        } else if (Prefs.getBoolean(PrefKey.CMMS_LOGGED_IN)) {
            // A device that already signed up skips the welcome and the form and logs in at once.
            LoginHandler.getInstance().login();
        } else {
            showWelcome();
        }
    }

    @Override
    public final void onValidateResult(String userName, LoginResult loginResult, int errorCode) {
        if (loginResult == LoginResult.SUCCESS) {
            showCodeEntry();
        } else {
            // A null callback makes both buttons simply close the alert.
            showError(LoginErrorCode.VALIDATION, null, errorCode);
        }
    }

    @Override
    public final void onResendCodeResult(LoginResult loginResult, int errorCode) {
        if (loginResult == LoginResult.SUCCESS) {
            // Success only hides the progress, and the code entry stays on screen for the new
            // code.
            hideProgress();
        } else {
            showError(LoginErrorCode.VALIDATION, new ResendCallback(this), errorCode);
        }
    }

    @Override
    public final void onSignupResult(LoginResult loginResult, int errorCode, boolean maxSignups, String signupType) {
        if (loginResult == LoginResult.SUCCESS) {
            // The flag is stored before login, so later starts go straight to login from
            // onLanguageLoaded even if this login fails.
            Prefs.setBoolean(PrefKey.CMMS_LOGGED_IN, true);
            LoginHandler.getInstance().login();
        } else {
            showError(LoginErrorCode.SIGNUP, new SignupCallback(this), errorCode);
        }
    }

    /**
     * After login the push token goes to the server when it changed; without a push
     * registration the user may retry it or go on.
     */
    @Override
    public final void onLoginResult(LoginResult loginResult, int errorCode) {
        if (loginResult != LoginResult.SUCCESS) {
            showError(LoginErrorCode.LOGIN, new DialogCallback(this), errorCode);
            return;
        }
        // The registration is requested on each login. If getRegistrationId still returns null
        // just after, this is shown as a push-token error with a GcmCallback.
        GcmRegistrar.register(getString(StringIds.GCM_SENDER_ID));
        String token = GcmRegistrar.getRegistrationId();
        if (token == null) {
            showError(LoginErrorCode.PUSH_TOKEN, new GcmCallback(this), -1);
        } else if (!token.equals(Prefs.getString(PrefKey.PALTEL_PUSH_TOKEN))) {
            LoginHandler.getInstance().updatePushToken(token);
        } else {
            LoginHandler.getInstance().checkAddressBookRecords();
        }
    }

    @Override
    public final void onPushTokenResult(LoginResult loginResult, int errorCode) {
        if (loginResult == LoginResult.SUCCESS) {
            // Storing the token lets later logins skip the update while it stays the same.
            Prefs.setString(PrefKey.PALTEL_PUSH_TOKEN, GcmRegistrar.getRegistrationId());
            LoginHandler.getInstance().checkAddressBookRecords();
        } else {
            showError(LoginErrorCode.PUSH_TOKEN, new PushTokenCallback(this), errorCode);
        }
    }

    @Override
    public final void onAddressBookStarted(LoginResult loginResult) {
        if (loginResult == LoginResult.SUCCESS) {
            // The app opens as soon as the address book step reports success.
            startApp();
        } else {
            showError(LoginErrorCode.ADDRESS_BOOK_ERROR, new AddressBookCallback(this), -1);
        }
    }
}
