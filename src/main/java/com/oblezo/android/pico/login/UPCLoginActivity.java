/*
 * Drives a multi-step login screen. runStep maps LoginStep numbers through LoginSwitchMaps; it
 * runs the connection check inline and starts a background task for the other steps. The static
 * helpers take the activity as an argument, so code outside the instance can advance steps and
 * report results. dispatchResult turns a LoginResult into a dialog, the terms web page, a dialog
 * activity or a move to the main screen. Prefs hold the login choices: remember-me, username,
 * terms acceptance per customer id, and a counter of offline logins. getUsername and restoreInputs
 * read form fields, so the form must already have been inflated by initViews.
 */
package com.oblezo.android.pico.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.DrawableIds;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.config.ConfigStore;
import com.oblezo.android.pico.genericlogin.LoginMode;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.infra.NetworkType;
import com.oblezo.android.infra.NetworkUtils;
import com.oblezo.android.pico.ui.ACSwitch;
import com.oblezo.android.pico.ui.ConnectionHelper;
import com.oblezo.log.LogUtils;
import com.oblezo.log.ui.DialogHelper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.OperationFailureReasons;

import java.net.URLEncoder;

public class UPCLoginActivity extends BasePicoActivity {
  private EditText usernameField;

  EditText passwordField;

  ACSwitch rememberMeSwitch;

  /**
   * Key passed to Prefs.getBoolean for UPC_ACTIVATE when a server failure decides between the info
   * and warning dialogs.
   */
  public String activateCode = null;

  /**
   * Comes from the strings_retrieved intent extra. When true, step 3 shows the form at once
   * instead of fetching strings first.
   */
  private boolean stringsRetrieved = false;

  /**
   * Records the last step runStep started; a step redirected inside the loop overwrites it.
   */
  int currentStep = 0;

  boolean debugMode = false;

  boolean unused = false;

  @Override
  protected void onCreate (Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A missing extra defaults to false, so strings are fetched before the form is shown.
    stringsRetrieved = getIntent().getBooleanExtra("strings_retrieved", false);

    // The title bar is switched off only while the loading layout is set, then switched back on
    // for later layouts.
    titleBarEnabled = false;
    setContentView(LayoutIds2.loading);
    titleBarEnabled = true;

    // DEVICE_DELETED or SERVICE_DEACTIVATED skips the connection check and goes straight to the
    // CONNECTED step. A name that is not a LoginResult throws from valueOf; the catch swallows it,
    // and the normal connection check follows.
    String loginResultString = getIntent().getStringExtra("LOGIN_RESULT");
    if (loginResultString != null) {
      try {
        LoginResult loginResultExtra = LoginResult.valueOf(loginResultString);
        LogUtils.logDebug("UPCLoginActivity", "Login result extra = " + loginResultExtra);

        if (loginResultExtra == LoginResult.DEVICE_DELETED
            || loginResultExtra == LoginResult.SERVICE_DEACTIVATED) {
          runStep(LoginStep.CONNECTED);
          return;
        }
      }
      catch (Exception e) {
      }
    }
    else {
      LogUtils.logDebug("UPCLoginActivity", "No intent extra provided");
    }

    debugMode = false;

    if (!debugMode) {
      runStep(LoginStep.CHECK_CONNECTION);
    }
    else {
      initViews();

      Prefs.setString(PrefKey.SP_UUID_KEY, "bccbcb16");
      ConfigStore.getInstance().put("branch_name", "Pico");
      ConfigStore.getInstance().put("cms_version", "5");
      ConfigStore.getInstance().put("cms", "http://203.0.113.10/cms");
      ConfigStore.getInstance().put("token_service", "http://203.0.113.10/cms");

      ConfigStore.getInstance().save();
      runStep(LoginStep.CONNECTED);
    }
  }

  // Runs one login step; the connection check hands over to the next step directly.
  private void runStep (int step) {
    while (true) {
      currentStep = step;

      // Steps start at 1, so step minus one indexes the map. A step whose mapped value has no
      // case, such as 4, does nothing.
      switch (LoginSwitchMaps.steps[step - 1]) {
      // Connection check. Offline login is tried when there is no network, or when a connected
      // network cannot reach the server host. proceed is true only if offline login was not
      // possible. For example, with no network and no remembered user, tryOfflineLogin returns
      // false, so the loop continues with CONNECTED. With a remembered user, it returns true and
      // the loop ends.
      case 1: {
        boolean proceed;
        if (NetworkUtils.getNetworkType() == NetworkType.NONE) {
          proceed = !tryOfflineLogin();
        }
        else if (NetworkUtils.isConnected() && !NetworkUtils.isReachable(AppPrefs.getServerHost())) {
          proceed = !tryOfflineLogin();
        }
        else {
          proceed = true;
        }

        if (proceed) {
          step = LoginStep.CONNECTED;
          // Goes round the loop with the new step instead of recursing, so currentStep is updated
          // before the next step runs.
          continue;
        }
        break;
      }

      case 2:
        new ConnectTask(this).execute();
        break;

      case 3:
        // With strings already retrieved, the form is shown and the remembered-login choice is
        // made now; otherwise RetrieveStringsTask runs first.
        if (stringsRetrieved)
          checkRememberedLogin();
        else
          new RetrieveStringsTask(this).execute();
        break;

      case 5:
        new LoginTask(this).execute();
        break;

      case 6: {
        // Terms acceptance is stored per customer id. A customer who accepted before skips the
        // terms page and goes to TermsAcceptedTask.
        String customerId = Prefs.getString(PrefKey.UPC_CUSTOMER_ID);
        boolean termsAndCondition = Prefs.getBoolean(PrefKey.UPC_T_AND_C, customerId);

        if (termsAndCondition) {
          new TermsAcceptedTask(this).execute();
        }
        else {
          showWebPage();
        }
        break;
      }

      case 7:
        new ContinueLoginTask(this).execute();
        break;

      case 8:
        new CompleteLoginTask(this).execute();
        break;

      default:
        break;
      }
      // Every case that does not continue ends here, so each call runs at most one non-check step.
      return;
    }
  }

  /**
   * Returns an update result only when an update is available, the URL is non-empty, and one of
   * three holds: the version differs from the last one announced, the display flag is set, or the
   * update is critical. It returns null when none of this applies. Example: ua true, last stored
   * version 3.1, uvfi 3.2, URL set. The method stores 3.2, sets DISPLAY_UPDATE_MSG, records the
   * URL and returns UPDATE_VERSION, or CRITICAL_UPDATE_VERSION when cu is true.
   */
  public static LoginResult checkForUpdate (BCombinedLoginResultWrapper wrapper) {
    boolean criticalUpdate = wrapper.isCu();
    boolean updateAvailable = wrapper.isUa();
    String updateUrl = wrapper.getUl();
    String updateVersion = wrapper.getUvfi();
    LoginResult result;

    if (updateAvailable
        && (!Prefs.getString(PrefKey.SP_LAST_UPDATE_MSG).equals(updateVersion)
            || Prefs.getBoolean(PrefKey.DISPLAY_UPDATE_MSG) || criticalUpdate)
        && updateUrl != null && !updateUrl.equals("")) {
      // Setting the display flag means the same version qualifies again on later calls while the
      // flag stays true.
      Prefs.setBoolean(PrefKey.DISPLAY_UPDATE_MSG, true);
      Prefs.setString(PrefKey.SP_LAST_UPDATE_MSG, updateVersion);
      UpdateManager.getInstance();
      UpdateManager.setUpdateUrl(updateUrl);
      result = criticalUpdate ? LoginResult.CRITICAL_UPDATE_VERSION : LoginResult.UPDATE_VERSION;
    }
    else {
      result = null;
    }
    return result;
  }

  /**
   * Converts a server failure code into an OperationFailureReasons value, then maps its ordinal
   * through LoginSwitchMaps to an action. Most reasons become a LoginResult handled by
   * dispatchResult. Unmapped reasons show no-internet, or a connection problem if no-internet was
   * not shown.
   */
  static void handleServerResult (UPCLoginActivity activity, int code) {
    OperationFailureReasons serverResult = OperationFailureReasons.fromCode(code);

    switch (LoginSwitchMaps.serverResults[serverResult.ordinal()]) {
    // Shows the info dialog only when the activate flag for activateCode and remember-me are both
    // set; otherwise shows the warning dialog.
    case 1: {
      String activateCode = activity.activateCode;
      if (Prefs.getBoolean(PrefKey.UPC_ACTIVATE, activateCode)
          && Prefs.getBoolean(PrefKey.UPC_REMEMBER_ME)) {
        activity.showInfoDialog();
        break;
      }
      activity.showWarningDialog();
      break;
    }
    case 2:
      activity.dispatchResult(LoginResult.TC_NO_MIGRATION);
      break;
    case 3:
      activity.dispatchResult(LoginResult.NO_TELEPHONY);
      break;
    case 4:
      activity.dispatchResult(LoginResult.MAX_NR_OF_CLIENTS_REACHED);
      break;
    case 5:
    case 6:
      activity.dispatchResult(LoginResult.SERVICE_IS_DISABLED);
      break;
    case 7:
      activity.dispatchResult(LoginResult.ACCOUNT_LOCKED);
      break;
    case 8:
    case 9:
      activity.dispatchResult(LoginResult.USER_IS_LOCKED);
      break;
    case 10:
      activity.dispatchResult(LoginResult.USER_DOES_NOT_EXIST);
      break;
    // Same choice as case 1, but the activate flag for the stored customer id is cleared first.
    case 11: {
      AppPrefs.setUpcActivate(Prefs.getString(PrefKey.UPC_CUSTOMER_ID), false);
      String activateCode = activity.activateCode;
      if (Prefs.getBoolean(PrefKey.UPC_ACTIVATE, activateCode)
          && Prefs.getBoolean(PrefKey.UPC_REMEMBER_ME)) {
        activity.showInfoDialog();
        break;
      }
      activity.showWarningDialog();
      break;
    }
    default:
      if (!ConnectionHelper.showNoInternet(activity)) {
        ConnectionHelper.showConnectionProblem((Context) activity);
      }
      break;
    }
  }

  static void showResult (UPCLoginActivity activity, LoginResult loginResult) {
    activity.dispatchResult(loginResult);
  }

  /**
   * Acceptance is stored per customer id before TERMS_ACCEPTED runs, so a later step-6 check finds
   * it. Declining rebuilds the form with the typed inputs kept.
   */
  static void onTermsResult (UPCLoginActivity activity, boolean accepted) {
    if (accepted) {
      AppPrefs.setUpcTermsAccepted(Prefs.getString(PrefKey.UPC_CUSTOMER_ID), true);
      activity.runStep(LoginStep.TERMS_ACCEPTED);
    }
    else {
      activity.restoreInputs();
    }
  }

  static void startStep (UPCLoginActivity activity, int step) {
    activity.runStep(step);
  }

  /**
   * Color.WHITE is -1, so passing Color.WHITE gives black text, as for the help button. Any other
   * style value, such as a drawable id, leaves the text colour as it is.
   */
  private static void styleButton (Button button, int style) {

    int textColor = (style == -1) ? Color.BLACK : Color.WHITE;

    if (textColor != Color.WHITE)
      button.setTextColor(Color.BLACK);
  }

  /**
   * Passes the result to UPCDialogActivity, which receives it as the LOGIN_RESULT extra.
   */
  private void startDialog (LoginResult loginResult) {
    startActivity(new Intent(this, UPCDialogActivity.class).putExtra("LOGIN_RESULT", loginResult));
  }

  /**
   * Maps the result's ordinal through LoginSwitchMaps to one action. Actions include opening
   * UPCDialogActivity with the result, showing a no-internet or connection-problem screen, and
   * showing a home-area or no-version error dialog. Others show the terms dialog, the offline-mode
   * choice or a retry dialog, or go to the main screen.
   */
  private void dispatchResult (LoginResult loginResult) {
    switch (LoginSwitchMaps.loginResults[loginResult.ordinal()]) {
    case 1:
      ConnectionHelper.showConnectionProblem((Context) this);
      break;
    case 2:
      startDialog(loginResult);
      break;
    case 3:
      ConnectionHelper.showNoInternet(this);
      break;
    case 4:
      startDialog(loginResult);
      break;
    case 5: {
      HomeAreaErrorListener closeApp = new HomeAreaErrorListener(this);
      DialogHelper.showDialog(this, getString(StringIds.homeAreaErrorTitle),
          getString(StringIds.homeAreaErrorMessage), closeApp,
          getString(StringIds.okButton), null, null, android.R.drawable.ic_dialog_alert);
      break;
    }
    case 6:
      goToMain();
      break;
    case 7:
      startDialog(loginResult);
      break;
    case 8:
      showWarningDialog();
      break;
    case 9:
      showWebPage();
      break;
    case 10:
      startDialog(loginResult);
      break;
    case 11: {
      AcceptTermsListener acceptTerms = new AcceptTermsListener(this);
      DeclineTermsListener cancelAcceptTerms = new DeclineTermsListener(this);
      String title = getString(StringIds.termsTitle);
      String message = getString(StringIds.termsMessage);
      String buttonText1 = getString(StringIds.termsAcceptButton);
      String buttonText2 = getString(StringIds.termsDeclineButton);
      DialogHelper.showDialog(this, title, message, acceptTerms, buttonText1, cancelAcceptTerms, buttonText2,
          android.R.drawable.ic_dialog_alert);
      break;
    }
    case 12: {
      // This case opens the dialog without a back button and waits for its answer under request
      // code 2, which onActivityResult handles.
      Intent intent = new Intent(this, UPCDialogActivity.class);
      intent.putExtra("LOGIN_RESULT", loginResult);
      intent.putExtra("NO_BACK_BTN", true);
      startActivityForResult(intent, 2);
      break;
    }
    case 13: {
      NoVersionListener closeApp = new NoVersionListener(this);
      DialogHelper.showDialog(this, getString(StringIds.noVersionTitle), getString(StringIds.noVersionMessage),
          closeApp, getString(StringIds.okButton), null, null, android.R.drawable.ic_dialog_alert);
      break;
    }
    case 14: {
      UseOfflineListener useOfflineListener = new UseOfflineListener(this);
      DeclineOfflineListener notUseOfflineModeListener = new DeclineOfflineListener(this);
      String title = getString(StringIds.offlineModeTitle);
      String message = getString(StringIds.offlineModeMessage);
      String buttonText1 = getString(StringIds.useOfflineButton);
      String buttonText2 = getString(StringIds.closeAppButton);
      DialogHelper.showDialog(this, title, message, useOfflineListener, buttonText1,
          notUseOfflineModeListener, buttonText2, android.R.drawable.ic_dialog_alert);
      break;
    }
    case 15:
      showRetryDialog();
      break;
    case 16:
      showRetryDialog();
      break;
    default:
      break;
    }
  }

  /**
   * Returns true when a remembered user exists, whether or not the offline login went ahead; the
   * caller then stops. Each offline login raises the counter by one until it reaches the maximum.
   * Example: counter 2 and maximum 3 means the counter becomes 3 and the main screen opens in
   * OFFLINE mode. At counter 3, the login form is shown with a no-internet notice instead. Without
   * remember-me or a stored username, it returns false and touches nothing.
   */
  private boolean tryOfflineLogin () {
    boolean rc = true;
    if (Prefs.getBoolean(PrefKey.UPC_REMEMBER_ME)
        && (Prefs.getString(PrefKey.UPC_USERNAME) != null)) {
      int offlineModeCounter = Prefs.getInt(PrefKey.UPC_OFFLINE_MODE_COUNTER);
      int offlineModeMaxCounter = AppPrefs.getOfflineModeMaxCounter();
      LogUtils.logDebug("UPCLoginActivity", "offlineModeCounter: " + offlineModeCounter
          + " offlineModeMaxCounter: " + offlineModeMaxCounter);
      if (offlineModeCounter < offlineModeMaxCounter) {
        Prefs.setInt(PrefKey.UPC_OFFLINE_MODE_COUNTER, ++offlineModeCounter);
        LoginManager.loginMode = LoginMode.OFFLINE;
        goToMain();
      }
      else {
        setContentView(LayoutIds2.upcLogin);
        initViews();
        ConnectionHelper.showNoInternet(this);
      }
    }
    else {
      rc = false;
    }
    return rc;
  }

  /**
   * Returns the field text in lower case. The URL-encoded form is only logged, and an encoding
   * failure is logged without changing the result.
   */
  final String getUsername () {
    String username = usernameField.getText().toString().toLowerCase();
    LogUtils.logDebug("UPCLoginActivity", "Username before conversion = " + username);

    String usernameEncoded = "";
    try {
      usernameEncoded = URLEncoder.encode(username, "UTF-8");
    }

    catch (Exception e) {
      LogUtils.logErrorException("UPCLoginActivity", "oops:", e);
    }

    LogUtils.logDebug("UPCLoginActivity", "Username after conversion = " + usernameEncoded);

    return usernameField.getText().toString().toLowerCase();
  }

  /**
   * Inflates the login form and wires its views. It replaces any earlier field references, so
   * callers that need old input must read it before calling. The username is prefilled only when
   * remember-me is stored as true.
   */
  final void initViews () {
    setContentView(LayoutIds2.upcLogin);

    Button submitButton = (Button) findViewById(ViewIds.loginButton);
    submitButton.setOnClickListener(new LoginClickListener(this));

    usernameField = (EditText) findViewById(ViewIds.usernameInput);
    passwordField = (EditText) findViewById(ViewIds.passwordInput);

    if (Prefs.getBoolean(PrefKey.UPC_REMEMBER_ME)) {
      usernameField.setText(Prefs.getString(PrefKey.UPC_USERNAME));
    }

    TextView welcomeTv = (TextView) findViewById(ViewIds.welcomeText);
    SpannableString welcomeTvSpans = new SpannableString(getString(StringIds.welcomeText));
    if (FeatureFlags.isResourceTrue(StringIds.underlineLinks)) {
      welcomeTvSpans.setSpan(new UnderlineSpan(), 0, welcomeTvSpans.length(), 0);
    }
    welcomeTv.setText(welcomeTvSpans);

    // Remember me setup
    rememberMeSwitch = (ACSwitch) findViewById(ViewIds.rememberMeSwitch);
    // The switch starts checked on every inflation; restoreInputs sets it back to the stored value
    // afterwards.
    rememberMeSwitch.setChecked(true);
    rememberMeSwitch.setOnCheckedChangeListener(new RememberMeListener(this));
    if (FeatureFlags.isResourceTrue(StringIds.showRememberMe))
      rememberMeSwitch.setVisibility(View.VISIBLE);
    else
      rememberMeSwitch.setVisibility(View.INVISIBLE);

    TextView resetPasswordTv = (TextView) findViewById(ViewIds.forgotPasswordText);
    SpannableString forgotPasswordSpans = new SpannableString(getString(StringIds.forgotPasswordText));
    if (FeatureFlags.isResourceTrue(StringIds.underlineLinks)) {
      forgotPasswordSpans.setSpan(new UnderlineSpan(), 0, forgotPasswordSpans.length(), 0);
    }
    resetPasswordTv.setText(forgotPasswordSpans);

    String helpUrl = getString(StringIds.helpUrl);
    LinearLayout help = (LinearLayout) findViewById(ViewIds.helpLayout);
    help.setOnClickListener(new HelpLinkListener(this, helpUrl));
    // A link whose URL resource is the literal text NULL is hidden; its click listener is still
    // attached.
    if (helpUrl.equals("NULL"))
      help.setVisibility(View.GONE);

    String termsAndConditionsUrl = getString(StringIds.termsLinkUrl);
    LinearLayout termsAndConditions = (LinearLayout) findViewById(ViewIds.termsLayout);
    termsAndConditions.setOnClickListener(new HelpLinkListener(this, termsAndConditionsUrl));
    if (termsAndConditionsUrl.equals("NULL"))
      termsAndConditions.setVisibility(View.GONE);
  }

  /**
   * The remember-me switch is null when the form was never inflated, as on an offline login from
   * the connection check. In that case the stored remember-me and username stay as they were. A
   * checked switch stores the username from the field.
   */
  final void goToMain () {
    boolean rememberMe;

    if (rememberMeSwitch != null) {

      rememberMe = rememberMeSwitch.isChecked();
      Prefs.setBoolean(PrefKey.UPC_REMEMBER_ME, rememberMe);
      if (rememberMeSwitch.isChecked() == true) {

        String username = getUsername();
        Prefs.setString(PrefKey.UPC_USERNAME, username);
      }
    }
    // The session is marked ACTIVE before the main screen starts. This activity then finishes, so
    // back does not return to it.
    LoginManager.setSessionState(SessionState.ACTIVE);
    startActivity(new Intent(this, FeatureFlags.getMainGuiClass()));
    finish();
  }

  final void showWarningDialog () {
    WarningOkListener okListener = new WarningOkListener(this);
    DialogHelper.showDialog(this, getString(StringIds.warningTitle), getString(StringIds.warningMessage), okListener,
        getString(StringIds.okButton), null, null, android.R.drawable.ic_dialog_alert);
  }

  final void showInfoDialog () {
    InfoOkListener okListener = new InfoOkListener(this);
    DialogHelper.showDialog(this, getString(StringIds.infoTitle), getString(StringIds.infoMessage), okListener,
        getString(StringIds.okButton), null, null, android.R.drawable.ic_dialog_alert);
  }

  /**
   * Replaces the content with the terms layout, hides its header and loads the terms URL in the
   * web view. A progress dialog is shown; the key and cancel listeners, and the LoginWebViewClient
   * that also receives the web view, get a reference to it. The accept, cancel and help buttons
   * each appear only when their text is non-null, and the button row only when both accept and
   * cancel text exist.
   */
  private void showWebPage () {
    String url = getString(StringIds.termsPageUrl);
    String acceptText = getString(StringIds.acceptButton);
    String cancelText = getString(StringIds.cancelButton);
    String helpText = getString(StringIds.helpButton);

    AcceptClickListener onAcceptListener = new AcceptClickListener(this);
    CancelClickListener onCancelListener = new CancelClickListener(this);
    HelpClickListener onHelpListener = new HelpClickListener(this);

    int acceptButtonStyle = DrawableIds.acceptButtonBackground;
    int cancelButtonStyle = DrawableIds.cancelButtonBackground;

    setContentView(LayoutIds2.upcTerms);

    findViewById(ViewIds.headerLayout).setVisibility(View.GONE);

    setTitle(null);

    TextView messageTextView = (TextView) findViewById(ViewIds.messageText);
    WebView webView = (WebView) findViewById(ViewIds.termsWebView);
    TextView bottomTextView = (TextView) findViewById(ViewIds.bottomText);

    webView.loadUrl(url);

    final ProgressDialog connectionDialog = new ProgressDialog(this);
    connectionDialog.setMessage(getString(StringIds.connectingMessage));
    connectionDialog.setTitle(getString(StringIds.connectingTitle));

    connectionDialog.setOnKeyListener(new ProgressKeyListener(this, connectionDialog));

    connectionDialog.setOnCancelListener(new ProgressCancelListener(this));

    connectionDialog.show();

    webView.setWebViewClient(new LoginWebViewClient(this, null, connectionDialog, webView));

    webView.setVisibility(View.VISIBLE);
    bottomTextView.setVisibility(View.GONE);

    messageTextView.setText(null);

    Button button1 = (Button) findViewById(ViewIds.acceptButton);
    if (acceptText != null) {
      styleButton(button1, acceptButtonStyle);
      // A style of -1 (Color.WHITE) keeps the default background; any other value is used as a
      // background resource.
      if (acceptButtonStyle != Color.WHITE) {
        button1.setBackgroundResource(acceptButtonStyle);
      }
      button1.setVisibility(View.VISIBLE);
      button1.setText(acceptText);
      button1.setOnClickListener(onAcceptListener);
    }
    else {
      button1.setVisibility(View.GONE);
    }

    Button button2 = (Button) findViewById(ViewIds.cancelButton);
    if (cancelText != null) {
      styleButton(button2, cancelButtonStyle);

      if (cancelButtonStyle != Color.WHITE)
        button2.setBackgroundResource(cancelButtonStyle);

      button2.setVisibility(View.VISIBLE);
      button2.setText(cancelText);
      button2.setOnClickListener(onCancelListener);
    }
    else {
      button2.setVisibility(View.GONE);
    }

    Button button3 = (Button) findViewById(ViewIds.helpButton);
    if (helpText != null) {
      styleButton(button3, Color.WHITE);

      button3.setVisibility(View.VISIBLE);
      button3.setText(helpText);
      button3.setOnClickListener(onHelpListener);
    }
    else {
      button3.setVisibility(View.GONE);
    }

    LinearLayout buttonsLayout = (LinearLayout) findViewById(ViewIds.buttonsLayout);
    if (acceptText != null && cancelText != null) {
      buttonsLayout.setVisibility(View.VISIBLE);
    }
    else {
      buttonsLayout.setVisibility(View.GONE);
    }

  }

  private void showRetryDialog () {
    RetryLoginListener retryLoginListener = new RetryLoginListener(this);
    CloseAppListener closeAppListener = new CloseAppListener(this);
    String title = getString(StringIds.retryTitle);
    String message = getString(StringIds.retryMessage);
    String buttonText1 = getString(StringIds.retryButton);
    String buttonText2 = getString(StringIds.closeAppButton);
    DialogHelper.showDialog(this, title, message, retryLoginListener, buttonText1, closeAppListener,
        buttonText2, android.R.drawable.ic_dialog_alert);
  }

  final void restoreInputs () {
    // The password is read before re-inflating, because initViews replaces the field and its old
    // text would be lost.
    Editable passwordText = passwordField.getText();

    setContentView(LayoutIds2.upcLogin);

    initViews();

    // The username and remember-me state come back from prefs, overriding the checked default that
    // initViews sets.
    usernameField.setText(Prefs.getString(PrefKey.UPC_USERNAME));
    passwordField.setText(passwordText);
    rememberMeSwitch.setChecked(Prefs.getBoolean(PrefKey.UPC_REMEMBER_ME));
  }

  /**
   * Shows the form, then logs in at once when remember-me is stored with a username; otherwise it
   * waits for manual login.
   */
  public final void checkRememberedLogin () {
    setContentView(LayoutIds2.upcLogin);

    initViews();

    if (Prefs.getBoolean(PrefKey.UPC_REMEMBER_ME)
        && (Prefs.getString(PrefKey.UPC_USERNAME) != null)) {
      runStep(LoginStep.AUTO_LOGIN);
    }
    else {
      runStep(LoginStep.MANUAL_LOGIN);
    }
  }

  // ////////////////////////////////////////////////////////////////////////
  // EVENT HANDLERS
  // ////////////////////////////////////////////////////////////////////////

  @Override
  public boolean onKeyDown (int keyCode, KeyEvent event) {
    boolean retval = true;

    switch (keyCode) {

    // Back closes the whole app instead of returning to an earlier screen, and the key is
    // consumed.
    case KeyEvent.KEYCODE_BACK:
      BasePicoStart.closeApp(true);
      break;
    default:
      retval = super.onKeyDown(keyCode, event);
    }

    return retval;
  }

  @Override
  public void onActivityResult (int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    LogUtils.logDebug("UPCLoginActivity", "onActivityResult " + requestCode);

    switch (requestCode) {
    // Answer from the terms screen. No data or a refusal closes the app; acceptance is stored per
    // customer id and TERMS_ACCEPTED runs.
    case 1: {
      if (data == null) {
        BasePicoStart.closeApp(true);
      }
      else {
        boolean isUpcAccepted = data.getBooleanExtra("accepted", false);

        if (isUpcAccepted) {

          AppPrefs.setUpcTermsAccepted(Prefs.getString(PrefKey.UPC_CUSTOMER_ID), true);
          runStep(LoginStep.TERMS_ACCEPTED);
        }
        else {
          BasePicoStart.closeApp(true);
        }
      }
      break;
    }
    // Answer from the unsupported-version dialog started by dispatchResult. Accepting opens the
    // market URL and closes the app. Declining opens the embedded help page for unsupported
    // versions. No data does nothing.
    case 2: {
      if (data != null) {
        boolean res = data.getBooleanExtra("accepted", false);
        if (res) {

          String upcUrl = FeatureFlags.getMarketUrl();
          Intent patchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(upcUrl));
          startActivity(patchIntent);

          // The username is read before closeApp and written back after it, so the stored value
          // afterwards equals the one before the call.
          String upcUser = Prefs.getString(PrefKey.UPC_USERNAME);
          BasePicoStart.closeApp(true);
          Prefs.setString(PrefKey.UPC_USERNAME, upcUser);
        }
        else {
          Intent intent = new Intent(this, UPCEmbeddedBrowserActivity.class);
          intent.putExtra("Embedded-Type", EmbeddedPage.HELP_UNSUPPORTED_VERSION.toString());
          startActivity(intent);
        }
      }
      break;
    }
    default:
      break;
    }
  }
}
