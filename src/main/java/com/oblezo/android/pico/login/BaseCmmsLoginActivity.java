/*
 * Drives the CMMS side of login: a static setup call configures the CmmsApi client from resources
 * and preferences, and the activity methods choose between online and offline login, show error
 * alerts and move on to the next screen. refreshStatusIcon checks the network state and falls back
 * to handleOfflineLogin. That method counts offline logins in preferences and either calls
 * clearStatusIcon or reports the limit through showError. showError builds the message from the
 * error code and the alert title from a separate dialog type. Login mode and session state are
 * written to LoginManager.
 */
package com.oblezo.android.pico.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.util.ResourceUtil;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.ArrayResources;
import com.oblezo.android.pico.FacebookActivity;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.genericlogin.LoginMode;
import com.oblezo.android.pico.paltel.AddressBookSync;
import com.oblezo.android.pico.paltel.AlertDialogs;
import com.oblezo.android.pico.paltel.PaltelCallback;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.config.ConfigHelper;
import com.oblezo.log.ui.DialogHelper;

public class BaseCmmsLoginActivity extends BaseLoginActivity {
  /**
   * Number of entries in the languages array, rewritten on each showCmmsDialog call; being static,
   * it is shared by every instance and stays 0 until that call reaches it.
   */
  protected static int languageCount;

  /**
   * Initializes the CMMS client with the configured languages and client settings.
   * 
   * @param context
   * @param secure
   */
  public static void showCmmsDialog(Context context, boolean secure) {
    try
    {
      String[] languageArr = AppContext.getContext().getResources().getStringArray(ArrayResources.languages); 
      // Set before initialize, so the count is kept even if a later step throws.
      languageCount = languageArr.length;
      String toposKey = Prefs.getString(PrefKey.USER_CHOSEN_LANGUAGE);
      // A missing or empty saved choice falls back to the default language resource.
      if( toposKey == null || toposKey.equals("")) 
        toposKey = context.getString(StringIds.defaultLanguage);
      
      // The caller's secure flag is passed through unchanged; the app name, client name, version
      // and type come from string resources of the passed context, while the language array comes
      // from the application context.
      CmmsApi.initialize(AppContext.getContext(), languageArr, 
          context.getString(StringIds.cmmsAppName), toposKey,     
          ResourceUtil.getEntry(context, 0), ResourceUtil.getEntry(context, 1),
          ResourceUtil.getEntry(context, 2), context.getString(StringIds.cmmsClientName), 
          context.getString(StringIds.cmmsClientVersion), Build.VERSION.RELEASE, secure,
          FeatureFlags.isResourceTrue(StringIds.cmmsFeatureKey), context.getString(StringIds.cmmsClientType));

      String serverUrl = AppContext.getContext().getString(StringIds.cmmsServerUrl);
      // An empty server URL means setDomainName is not called.
      if(!serverUrl.equals("")) 
        CmmsApi.setDomainName(serverUrl);
      // Both timeouts use the same value and are set only after initialize and the domain step
      // complete, since any Throwable above jumps to the catch and skips them.
      CmmsApi.setReadTimeout(20000);
      CmmsApi.setConnectTimeout(20000);
    }
    catch(Throwable t)
    {
    }
  }

  /**
   * Logs in offline while the offline counter allows it.
   * 
   * @return true if the user was logged in before
   */
  private boolean handleOfflineLogin() {
    // Stays false only when no earlier CMMS login is recorded; both branches below set it to true,
    // so true means the login was handled here, not that the user is logged in.
    boolean status = false;
    
    // Check if user was logged in
    boolean userLoggedIn = Prefs.getBoolean(PrefKey.CMMS_LOGGED_IN);
    if (userLoggedIn) {
      int offlineModeCounter = Prefs.getInt(PrefKey.UPC_OFFLINE_MODE_COUNTER);
      int offlineModeMaxCounter = AppPrefs.getOfflineModeMaxCounter();
      new StringBuilder("offlineModeCounter: ").append(offlineModeCounter).append(" offlineModeMaxCounter: ")
          .append(offlineModeMaxCounter);
      
      // Example: counter 2 and maximum 3 stores 3 and logs in locally; counter 3 and maximum 3
      // shows the limit error instead. A maximum of 0 or less never allows offline login.
      if(offlineModeCounter < offlineModeMaxCounter) {
        ++offlineModeCounter;
        Prefs.setInt(PrefKey.UPC_OFFLINE_MODE_COUNTER, offlineModeCounter);
        
        // set local login
        LoginManager.loginMode = LoginMode.LOCAL;
        status = true;
        
        // Opens the next screen and finishes this one right after the local mode is set.
        clearStatusIcon();
      } else {
        hideProgress();
        // Passing -1 as the dialog type sends showError to its default alert, with a
        // CmmsLoginListener bound to this activity as the callback.
        showError(LoginErrorCode.OFFLINE_LIMIT_REACHED, new CmmsLoginListener(this), -1);
        status = true;
      }
    }
    
    return status;
  }

  /**
   * Shows the error through the default alert with no callback, since -1 matches no dialog type
   * case.
   */
  public final void swipePage(int errorCode) {
    showError(errorCode, null, -1);
  }

  /**
   * errorCode picks the message text through LoginErrorSwitchMap.cases and defaultDialogMessageId
   * picks the alert title; the two choices are made independently.
   */
  protected final void showError(int errorCode, PaltelCallback callback, int defaultDialogMessageId) {
    // Without a connection no dialog type matches and the default alert is shown
    ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
    if(!ConfigHelper.isConnected(connectivityManager)){
      defaultDialogMessageId = 9999;
    }
    String loginErrorMessage = null;
    // errorCode is 1-based: code 1 reads index 0, and a code of 0 or beyond the table length
    // throws ArrayIndexOutOfBoundsException. A mapped value outside 1 to 12 leaves the message
    // null.
    switch (LoginErrorSwitchMap.cases[errorCode - 1]) {
    case 1:
      loginErrorMessage = getString(StringIds.errorLoginFailed);
      break;
    case 2:
      loginErrorMessage = getString(StringIds.errorUnauthorized);
      break;
    case 3:
      loginErrorMessage = getString(StringIds.errorNoConnection);
      break;
    case 4:
      loginErrorMessage = getString(StringIds.errorServerUnavailable);
      break;
    case 5:
      loginErrorMessage = getString(StringIds.errorAccountNotFound);
      break;
    case 6:
      loginErrorMessage = getString(StringIds.errorConnection);
      break;
    case 7:
      loginErrorMessage = getString(StringIds.errorLicenseExpired);
      break;
    case 8:
      loginErrorMessage = getString(StringIds.errorOfflineLimit);
      break;
    case 9:
      loginErrorMessage = getString(StringIds.errorSessionExpired);
      break;
    case 10:
      loginErrorMessage = getString(StringIds.errorNetworkChanged);
      break;
    case 11:
      loginErrorMessage = getString(StringIds.errorVersionNotSupported);
      break;
    case 12:
      loginErrorMessage = getString(StringIds.errorUnknownUser);
      break;
    default:
      break;
    }
    
    // The progress dialog is hidden on every path before the alert is shown.
    hideProgress();
    switch (defaultDialogMessageId) {
    case 2:
      AlertDialogs.showAlert(this, callback, 
          getString(StringIds.alertRetryDont),
          loginErrorMessage);
      break;
    case 3:
      AlertDialogs.showAlert(this, callback, getString(StringIds.alertRetry),
          loginErrorMessage);
      break;
    case 4:
      AlertDialogs.showAlert(this, callback, 
          getString(StringIds.alertDont),
          loginErrorMessage);
      break;
    // Types 5 and 13 pass an extra false to showAlert; all other types use the shorter overload.
    case 5:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertOnline), 
          loginErrorMessage,false);
      break;
    case 6:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertOnlineCancel), 
          loginErrorMessage);
      break;
    case 7:
      AlertDialogs.showAlert(this, callback, 
          getString(StringIds.alertVpn),
          loginErrorMessage);
      break;
    case 8:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertVpnDont), 
          loginErrorMessage);
      break;
    case 9:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertOfflineCancel), 
          loginErrorMessage);
      break;
    case 10:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertVpnOnline), 
          loginErrorMessage);
      break;
    case 11:
      AlertDialogs.showAlert(this, callback, 
          getString(StringIds.alertVpnOnlineCancel),
          loginErrorMessage);
      break;
    case 12:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertVpnCancel), 
          loginErrorMessage);
      break;
    case 13:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertNetwork), 
          loginErrorMessage,false);
      break;
    case 14:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertNoService), 
          loginErrorMessage);
      break;
    case 15:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertRoaming), 
          loginErrorMessage);
      break;
      
      
    case 23:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertVpnOffline), 
          loginErrorMessage);
      break;
    case 24:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertRadioOff), 
          loginErrorMessage);
      break;
    case 25:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertRetryMessage), 
          loginErrorMessage);
      break;
    case 26:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertOffline), 
          loginErrorMessage);
      break;
    case 27:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertNetworkNotAuthorised), 
          loginErrorMessage);
      break;
    case 28:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertCredentialsInvalid), 
          loginErrorMessage);
      break;
    case 29:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertCredentialsMissing), 
          loginErrorMessage);
      break;
    case 30:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertRetryMessage), 
          loginErrorMessage);
      break;
    case 31:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertLoginExpired), 
          loginErrorMessage);
      break;
    case 32:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertLoginRejected), 
          loginErrorMessage);
      break;
    case 33:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertAccountCredentialsInvalid), 
          loginErrorMessage);
      break;
    case 34:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertCannotRun), 
          loginErrorMessage);
      break;
    case 35:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertLoginInvalid), 
          loginErrorMessage);
      break;
    case 37:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertUserLocked), 
          loginErrorMessage);
      break;
    case 39:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertIpLocked), 
          loginErrorMessage);
      break;
    case 40:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertPhoneInUse), 
          loginErrorMessage);
      break;
    // Type 701 ignores the message chosen from the error code and uses its own title and message.
    case 701:
      AlertDialogs.showAlert(this, callback,
          getString(StringIds.alertVpnSettingsInvalidTitle), 
          getString(StringIds.alertVpnSettingsInvalidMessage));
      break;
      
      
    // Reached for -1, for 9999 when there is no connection, and for every unlisted type such as 16
    // to 22, 36 or 38. If more than one check below matches, the last one wins.
    default:
      String message = getString(StringIds.loginErrorTitle);
      if (errorCode == LoginErrorCode.SERVER_ERROR)
        message = getString(StringIds.serverErrorTitle);
      if (errorCode == LoginErrorCode.ACCOUNT_ERROR)
        message = getString(StringIds.accountErrorTitle);
      if (errorCode == LoginErrorCode.VERSION_ERROR)
        message = getString(StringIds.versionErrorTitle);
      AlertDialogs.showAlert(this, callback, message, loginErrorMessage);
      break;
    }
  }

  /**
   * Hides progress, then shows a two-button dialog; both listeners wrap the same callback, so
   * either choice reaches it.
   */
  protected final void showNetworkPrompt(PaltelCallback callback) {
    hideProgress();
    NetworkPromptPositiveListener positiveHandler = new NetworkPromptPositiveListener(this, callback);
    NetworkPromptCancelListener cancelHandler = new NetworkPromptCancelListener(this, callback);
    
    DialogHelper.showDialog(this, getString(StringIds.errorConnection),
        getString(StringIds.alertOnline),
        cancelHandler,
        getString(StringIds.promptButtonPrimary),
        positiveHandler,
        getString(StringIds.networkPromptButtonSecondary),
        android.R.drawable.ic_dialog_alert);
    
  }
  
  /**
   * Tries offline login only when there is no network, or when network selection is enabled and
   * the stored local connection policy is not allowed; in every other case it returns false
   * without touching the counter.
   */
  protected final boolean refreshStatusIcon() {
    boolean status = false;
    int networkType = ConnectionPolicy.getNetworkType();
    
    if(networkType == LoginStatus.NO_NETWORK) {
      status = handleOfflineLogin();
    } else if(ConnectionPolicy.isNetworkSelectionEnabled() && 
        !ConnectionPolicy.isNetworkSelectionAllowed(AppPrefs.getLocalConnectionPolicy())) {
      status = handleOfflineLogin();
    }
    
    return status;
  }
  
  /**
   * Same flow as showNetworkPrompt, but with the network alert text and the offline secondary
   * button label.
   */
  protected final void showOfflinePrompt(PaltelCallback callback) {
    hideProgress();
    OfflinePromptPositiveListener positiveHandler = new OfflinePromptPositiveListener(this, callback);
    OfflinePromptCancelListener cancelHandler = new OfflinePromptCancelListener(this, callback);
    
    DialogHelper.showDialog(this, getString(StringIds.errorConnection), getString(StringIds.alertNetwork), cancelHandler, 
        getString(StringIds.promptButtonPrimary), positiveHandler, getString(StringIds.offlinePromptButtonSecondary),
        android.R.drawable.ic_dialog_alert);
  }

  /**
   * Activates the session and opens the Facebook screen on the first login, otherwise the main screen.
   */
  public final void clearStatusIcon() {
    hideProgress();
    
    AddressBookSync.getInstance();
    LoginManager.setSessionState(SessionState.ACTIVE);
    
    // The Facebook screen is chosen only when an app id is configured, no token is stored and the
    // first-login flag is still set; otherwise the main screen class from FeatureFlags opens.
    if (getString(StringIds.facebookAppId).equals("") ||
        Prefs.getString(PrefKey.FACEBOOK_TOKEN) != null ||
        !Prefs.getBoolean(PrefKey.FACEBOOK_FIST_LOGIN)) {
      Intent intent = new Intent(this, FeatureFlags.getMainGuiClass());
      startActivity(intent);
    } else {
      // Clearing the flag before starting means the Facebook branch is taken at most once.
      Prefs.setBoolean(PrefKey.FACEBOOK_FIST_LOGIN, false);
      Intent intent = new Intent(this, FacebookActivity.class);       
      intent.putExtra("START_APP", true);
      startActivity(intent);
    }
    // Finishing removes the login screen, so back navigation does not return to it.
    finish();
  }
  
  /**
   * Builds an empty AlertDialog and shows and dismisses it at once, so nothing stays on screen.
   */
  public final void flushDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    Dialog dialog = builder.create();
    dialog.show();
    dialog.dismiss();
  }
}
