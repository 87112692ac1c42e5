/*
 * Builds and drives the settings screen. onCreate inflates the layout, registers three event-bus
 * listeners, then walks the settings rows, hiding each one or wiring its switch or button from
 * resource feature flags, stored preferences and server login settings. Several rows have their
 * visibility set more than once, so the last call for a row wins, and the call-interception block
 * relies on the earlier flag check having already run. The update and refresh methods re-read
 * preferences into the info bar and the billing, Facebook, NLP, inbound and call-forwarding rows.
 * onDestroy undoes the registrations and clears the static badge hook.
 */
package com.oblezo.android.pico;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.connection.XmppConnection;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.contacts.CallLogManager;
import com.oblezo.android.pico.model.DeviceCredentials;
import com.oblezo.android.pico.settings.SettingState;
import com.oblezo.android.pico.genericlogin.GenericLoginHelper;
import com.oblezo.android.pico.genericlogin.LoginType;
import com.oblezo.android.pico.language.LanguageManager;
import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.login.EmbeddedPage;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.login.NetworkSelection;
import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.login.UPCDialogActivity;
import com.oblezo.android.pico.login.UPCEmbeddedBrowserActivity;
import com.oblezo.android.pico.policy.ConnectionPolicyHelper;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.CallInterceptMode;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.android.pico.receivers.OutCallReceiver;
import com.oblezo.android.pico.events.CallStateListener;
import com.oblezo.android.pico.events.ConnectionStateListener;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.events.NetworkListener;
import com.oblezo.android.pico.ui.ACSwitch;
import com.oblezo.log.config.ConfigHelper;
import com.oblezo.log.config.ConnectionKind;
import com.oblezo.log.ui.DialogHelper;
import com.oblezo.ws.settings.LoginSettings;
import com.oblezo.ws.settings.ServerSettings;
import com.oblezo.android.pico.wifi.WifiHelper;
import com.oblezo.ws.hostlynx.services.commons.cos.DistributionUserCOS;

/**
 * Settings screen.
 */
public class SettingsActivity extends
    BasePicoActivity
{

  /**
   * Lock.
   */

  static final Object LOCK = new Object();
  /**
   * The progress dialog
   */
  private ProgressDialog progressDialog;

  /**
   * Registered with the event bus while the screen exists.
   */
  NetworkListener networkListener = new SettingsStateListener(this);

  /**
   * Registered with the event bus while the screen exists.
   */
  ConnectionStateListener stateListener = new ReadyCallback(this);

  /**
   * Registered with the event bus while the screen exists.
   */
  CallStateListener callStateListener = new RefreshCallback(this);

  /**
   * Confirm listener.
   */
  DialogInterface.OnClickListener confirmListener = new DialogConfirmListener(this);

  /**
   * The status text in the SETTINGS\INFO BAR.
   */
  private TextView statusText;

  /**
   * The account name in the SETTINGS\INFO BAR.
   */
  private TextView accountText;

  /**
   * Clears the stored login data and returns to the start screen.
   */
  static void resetLoginState ()
  {
    // Each reset step runs unconditionally and in a fixed sequence: call-log new flags, XMPP
    // connection, XMPP service, then the stored identity.
    CallLogManager.getInstance().resetNewFlags();
    XmppConnection.getInstance().close();
    XmppService.getInstance().disconnect();
    Prefs.setBoolean(PrefKey.UPC_REMEMBER_ME, false);
    // The customer id is read here, before the next line clears it, so the activation flag is
    // switched off for the account that was signed in; swapping the two lines would pass whatever
    // the cleared key then returns.
    AppPrefs.setUpcActivate(Prefs.getString(PrefKey.UPC_CUSTOMER_ID), false);
    Prefs.setString(PrefKey.UPC_CUSTOMER_ID, null);
    Prefs.setString(PrefKey.DEVICE_REGISTRATION_ID, null);
    Prefs.setString(PrefKey.UPC_USERNAME, null);
    // Runs last, after the connections are closed and the identity keys cleared, so the start
    // screen opens with no stored login; the login option is read from the server settings at the
    // moment of the call.
    PicoStartTab.shutdownFull(true, true, ServerSettings.getLoginOption(), true, false);
  }

  /**
   * Hides a settings-item if the associated feature
   * is not enabled for some reason.
   * @param layoutRes the layout resource id to hide.
   * @param featureRes the id of the feature to check
   * for existence.
   */
  private void hideUnlessEnabled (
    int layoutRes,
    int featureRes
  )
  {
    // Only ever hides: a true flag leaves the view's current visibility untouched, so a row hidden
    // earlier is not brought back. If the flag is false and the id is not in the settings layout,
    // setVisibility throws NullPointerException.
    View layoutView = findViewById(layoutRes);
    if (!FeatureFlags.isResourceTrue(featureRes))
      layoutView.setVisibility(View.GONE);
  }

  /**
   * Same one-way rule as hideUnlessEnabled but with a ready-made condition: false sets GONE, and
   * true leaves the row as it is rather than forcing VISIBLE.
   */
  private void hideUnless(
    int layoutRes,
    boolean visible
  )
  {
    View layoutView = findViewById(layoutRes);
    if (!visible)
      layoutView.setVisibility(View.GONE);
  }

  /**
   * A helper method for opening a settings (parametrized) confirm dialog.
   * @param confirmListener the (positive) listener to be activated
   * with the confirm action is pressed the 'yes' button.
   * @param titleID the id of the dialog's title.
   * @param messageID the id of the dialog's message.
   */
  private void showConfirmDialog (
    final DialogInterface.OnClickListener confirmListener,
    int titleID,
    int messageID
  )
  {
    // The negative button only dismisses, through a no-op listener; the action itself belongs to
    // confirmListener, which runs only when the yes button is pressed.
    NoOpSettingsDialogListener negativeListener =
      new NoOpSettingsDialogListener(this);

    String title = getString(titleID);
    String message = getString(messageID);
    String positive = getString(StringIds.dialogYes);
    String negative = getString(StringIds.dialogNo);

    int iconID = android.R.drawable.ic_dialog_alert;

    DialogHelper.showDialog(
      this,
      title,
      message,
      negativeListener,
      negative,
      confirmListener,
      positive,
      iconID
    );
  }

  /**
   * Opens the confirm dialog that belongs to the selected choice.
   */
  static void onChoiceSelected (
    SettingsActivity activity,
    int choice
  )
  {
    // Choices 0 and 1 each pass their own listener and texts to showConfirmDialog, and 2 opens the
    // logout dialog; any other value does nothing. Example: choice 1 shows the second-choice title
    // and message and clears data only after the user taps yes.
    switch (choice)
    {
      case 0:
        activity.showConfirmDialog(
          new ForgetCredentialsListener(activity),
          StringIds.firstChoiceTitle,
          StringIds.firstChoiceMessage
        );
        break;
      case 1:
        activity.showConfirmDialog(
          new ClearDataConfirmListener(activity),
          StringIds.secondChoiceTitle,
          StringIds.secondChoiceMessage
        );
        break;
      case 2:
        activity.showLogoutDialog();
        break;
      default:
        break;
    }
  }

  /**
   * Opens a confirm dialog with custom button texts.
   */
  static void showCustomConfirmDialog (
    SettingsActivity activity,
    DialogInterface.OnClickListener confirmListener,
    int titleID,
    int messageID,
    int positiveID,
    int negativeID
  )
  {
    // Unlike showConfirmDialog, the caller picks both button labels; the negative button again
    // does nothing but dismiss.
    DialogNoopListener negativeListener =
      new DialogNoopListener(activity);

    String title = activity.getString(titleID);
    String message = activity.getString(messageID);
    String positive = activity.getString(positiveID);

    DialogHelper.showDialog(
      activity,
      title,
      message,
      negativeListener,
      activity.getString(negativeID),
      confirmListener,
      positive,
      android.R.drawable.ic_dialog_alert
    );
  }

  /** The icon of the screen's alert dialogs. */
  static int getDialogIcon ()
  {
    return android.R.drawable.ic_dialog_alert;
  }

  /**
   * Show a confirm dialog for logging out.
   */

  final void showLogoutDialog ()
  {
    // Reuses the clear-data listener, so confirming logout performs the same action as choice 1;
    // only the title and message differ.
    final DialogInterface.OnClickListener confirmListener =
      new ClearDataConfirmListener(this);

    int titleID = StringIds.logoutTitle;
    int messageID = StringIds.logoutMessage;

    showConfirmDialog(
      confirmListener,
      titleID,
      messageID
    );

  }

  /**
   * Update the billing message.
   */

  final void updateBillingMessage ()
  {
    TextView billingView = (TextView) findViewById (ViewIds.billingMessage);
    String billingMessage = Prefs
                                    .getString(
                                                        PrefKey.BILLING_LAST_SIP_MESSAGE);

    // A null or empty stored message leaves whatever text the view already shows.
    if ((billingMessage != null) &&
        (!billingMessage.equals ("")))
    {
      // Normalises the stored SIP billing string in three ordered passes. Example:
      // "balance:12.50-currency:EUR" becomes "balance:12.50 currency:EUR", then "balance:12.50EUR"
      // once " currency:" is removed, then "balance: 12.50EUR". Dashes must become spaces first,
      // or " currency:" with its leading space would not match.
      billingMessage = billingMessage.replace("-", " ")
                                               .replace(" currency:","")
                                               .replace(":",": ");
      billingView.setText(billingMessage);
    }
  }

  /**
   * Updates the facebook feature row.
   */
  final void updateFacebookRow()
  {
    String id_key = getString (StringIds.facebookAppId);
    // An empty Facebook app id resource skips everything, leaving the row as the layout defines it
    // and with no click listener.
    if (!id_key.equals(""))
    {
      LinearLayout facebookLayout = (LinearLayout)
                                            findViewById(ViewIds.facebookRow);

      String token = Prefs.getString(PrefKey.FACEBOOK_TOKEN);

      TextView facebookTextView = (TextView)
                                          findViewById(ViewIds.facebookStatus);

      // Any stored token, even an empty one, counts as connected; only a missing token shows the
      // not-connected text.
      if (token != null)
      {
        facebookTextView
        .setText(getString(StringIds.facebookConnected));
      }
      else
      {
        facebookTextView
        .setText (getString (StringIds.facebookNotConnected));
      }
      facebookLayout.setOnClickListener(new FacebookLoginClickListener(this));
    }
  }

  /**
   * Updates the NLP row.
   */

  final void updateNlpRow()
  {
    // Set on every call, so the static badge hook points at the latest instance; onDestroy sets it
    // back to null.
    NotificationUtils.badgeListener = new SettingsRefreshListener (this);
    LinearLayout nlpLayout = (LinearLayout)
                                          findViewById (ViewIds.nlpRow);
    // The row and its click listener exist only while the PEERLESS_NLP preference is true;
    // otherwise the row is taken out of the layout flow.
    if (Prefs.getBoolean (PrefKey.PEERLESS_NLP))
    {
      nlpLayout.setVisibility (View.VISIBLE);
      nlpLayout.setOnClickListener (new ConfirmDialogClickListener(this));
    }
    else
    {
      nlpLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Update the inbound service row in the settings window.
   */
  final void updateInboundRow ()
  {
    LinearLayout panel = (LinearLayout)
                                  findViewById (ViewIds.inboundPanel);



    ((LinearLayout) findViewById(ViewIds.inboundRow)).
      setOnClickListener(new PelephoneInClickListener(this));



    // One preference drives the icon text, panel background and description together, so the three
    // always agree.
    boolean inboundEnabled = Prefs.getBoolean (PrefKey.PELEPHONE_IN_ENABLED);

    int iconStatus = inboundEnabled ?
      StringIds.inboundEnabledIcon : StringIds.inboundDisabledIcon;

    int backgroundColor = inboundEnabled
                                ? ColorIds.inboundEnabledBackground : ColorIds.inboundDisabledBackground;

    TextView description = (TextView)
                                  findViewById (ViewIds.inboundDescription);
    TextView icon = (TextView) findViewById (ViewIds.inboundIcon);

    icon.setText(getString(iconStatus));

    // The colour is kept as a string resource and parsed at runtime; Color.parseColor throws
    // IllegalArgumentException unless the string is in a form such as "#RRGGBB".
    panel.setBackgroundColor(Color.parseColor(getString(backgroundColor)));

    int descriptionID = inboundEnabled ?
      StringIds.inboundEnabledDescription : StringIds.inboundDisabledDescription;

    description.
      setText(getString(descriptionID));
  }

  /**
   * Update the call forwarding status.
   */
  final void updateCallForwardingStatus()
  {

    TextView uiCallForwardingStatus = (TextView) findViewById(ViewIds.callInterceptionStatus);

    String outCallForwardingState = "";
    // On requires both a login and interception permission, and the permission check is made only
    // when logged in. Example: logged in but interception not allowed gives the off text.
    boolean callForwardingEnabled = PhoneCommands.isLoggedIn();

    if (callForwardingEnabled)
    {
      callForwardingEnabled = OutCallReceiver.isInterceptionAllowed(AppContext
                                                                             .getContext());
    }

    if (callForwardingEnabled)
    {
      outCallForwardingState = getString(StringIds.callInterceptionOn);
    }
    else
    {
      outCallForwardingState = getString(StringIds.callInterceptionOff);
    }

    uiCallForwardingStatus.setText(outCallForwardingState);

    // setting visibility of the entire line
    uiCallForwardingStatus
      .setVisibility(uiCallForwardingStatus.getText().equals("")
                                 ? View.GONE
                                 : View.VISIBLE);

  }

  /**
   * Refresh the carrier (wifi) status.
   */
  final void refreshCarrierStatus ()
  {
    // Nothing is updated, including the account name, unless the info bar feature flag is set;
    // statusText and accountText must already be assigned, which onCreate does before its first
    // call.
    if (FeatureFlags.isResourceTrue(StringIds.featureInfoBar))
    {
      String emojiString;
      int emojiColor = 0;

      // A missed call takes priority over every connection state and uses a fixed opaque colour
      // given inline instead of a colour resource.
      if (PhoneCommands.lastCallMissed)
      {
        emojiString = getString(StringIds.statusMissedCall);
        emojiColor = Color.argb(255,253,182,15);
      }
      else
      {
        ConnectivityManager connectivityManager =
          (ConnectivityManager) AppContext.getContext().
                                                                  getSystemService(Context.
                                                                                           CONNECTIVITY_SERVICE);

        boolean connectedWifi = ConfigHelper.
                                          getConnectionKind(connectivityManager) ==
                                  ConnectionKind.WIFI;
        // Pick the status text and color for the current app mode.
        int appMode = ConnectionPolicy.getAppMode();

        // appMode is treated as 1-based: mode 1 reads element 0 of the map, and a mode below 1 or
        // past the end of the array throws ArrayIndexOutOfBoundsException. The mapped value, not
        // the raw mode, picks the case.
        switch (SettingsSwitchMaps.appModes[appMode - 1])
        {
          case 1:
            if (connectedWifi)
            {
              WifiConfiguration wifiConfig =
                WifiHelper.getCurrentConfiguration();

              // Starts true so that a missing current configuration counts as unsecured; only a
              // configuration whose security type is not 0 counts as secured. Example: on Wi-Fi
              // with getCurrentConfiguration returning null, the unsecured text is shown. Both
              // Wi-Fi outcomes use the automatic colour; only the text differs.
              boolean unsecuredWifi = true;

              if (wifiConfig != null)
              {
                unsecuredWifi = WifiHelper.getSecurityType(wifiConfig) == 0;
              }
              if (unsecuredWifi)
              {
                emojiString = getString(StringIds.statusUnsecuredWifi);
                emojiColor = getResources().getColor(ColorIds.statusAutomaticColor);
              }
              else
              {
                emojiString = getString(StringIds.statusAutomatic);
                emojiColor = getResources().getColor(ColorIds.statusAutomaticColor);
              }
            }
            else
            {
              emojiString = getString(StringIds.statusAutomatic);
              emojiColor = getResources().getColor(ColorIds.statusAutomaticColor);
            }
            break;

          case 2:
            emojiString = getString(StringIds.statusNative);
            emojiColor = getResources().getColor(ColorIds.statusNativeColor);
            break;

          case 3:
            emojiString = getString(StringIds.statusWebRtc);
            emojiColor = getResources().getColor(ColorIds.statusWebRtcColor);
            break;

          default:
            // An unmapped mode blanks the text and leaves emojiColor at 0, which Android renders
            // as fully transparent.
            emojiString = "";
        }
      }
      statusText.setText(FeatureFlags.applyPlaceholders(emojiString));
      statusText.setTextColor(emojiColor);

      // The account name is refreshed together with the status so both halves of the info bar
      // change at once, including on every onResume.
      refreshAccountName();
    }
  }

  /**
   * Refresh the account name label in the device's carrier info bar and settings.
   */
  final void refreshAccountName()
  {
    // Fallback order: the server display name if it is non-empty, then the stored credentials'
    // account name, then a default string. Example: an empty display name with no credentials
    // shows the default name.
    String accountName = LoginSettings.getInstance()
                                               .getUserDisplayName();

    if ((accountName != null) && (!accountName.equals("")))
    {
      accountText.setText(accountName);
    }
    else
    {
      DeviceCredentials credentials = LoginManager.getCredentials();

      if (credentials != null)
      {
        accountText.setText(credentials.getAccountName());
      }
      else
      {
        accountText.setText(getString(StringIds.defaultAccountName));
      }
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The content view must be set before any findViewById below, or every lookup returns null.
    setContentView(LayoutIds.settingsActivity);

    // The state, call-state and network listeners added here are removed in onDestroy.
    EventBus.register(stateListener);

    EventBus.register(callStateListener);

    EventBus.register(networkListener);

    // Read once and reused for both the about and help buttons near the end.
    final boolean aboutEnabled = FeatureFlags.isResourceTrue(StringIds.featureAbout);

    final LinearLayout infoBar = (LinearLayout)
                                           findViewById(ViewIds.infoBar);
    // Both info-bar labels are looked up before refreshCarrierStatus, which writes to them;
    // reversing these steps would throw NullPointerException when the info bar flag is set.
    statusText = (TextView) findViewById(ViewIds.infoBarStatus);
    accountText = (TextView) findViewById(ViewIds.infoBarAccount);

    refreshCarrierStatus();

    // When the flag is off, refreshCarrierStatus above has already returned without touching the
    // labels, and the bar is simply removed here.
    if (FeatureFlags.isResourceTrue(StringIds.featureInfoBar))
    {
      infoBar.setVisibility(View.VISIBLE);
    }
    else
    {
      infoBar.setVisibility(View.GONE);
    }

    // These calls only hide. Rows later given an explicit setVisibility (auto startup, stun,
    // number manipulation, home and go, ringtone, notifications, enable toggle) end with that
    // later value, while the call interception block below depends on its row still being GONE
    // from here.
    hideUnlessEnabled(ViewIds.generalRow,StringIds.featureGeneral);
    hideUnlessEnabled(ViewIds.callsRow, StringIds.featureCalls);
    hideUnlessEnabled(ViewIds.messagesRow, StringIds.featureMessages);
    hideUnlessEnabled(ViewIds.contactsRow, StringIds.featureContacts);
    hideUnlessEnabled(ViewIds.callInterceptionRow, StringIds.featureCallInterception);
    hideUnlessEnabled(ViewIds.autoStartupRow, StringIds.featureAutoStartup);
    hideUnlessEnabled(ViewIds.privacyRow, StringIds.featurePrivacy);
    hideUnlessEnabled(ViewIds.codecRow, StringIds.featureCodec);
    // The video row needs both a user-controlled video setting and the video feature flag.
    hideUnless(
      ViewIds.videoRow,
      Prefs.getTypedEnum (TypedPrefKey.VIDEO_SETTING) == SettingState.USER_CONTROLLED &&
      FeatureFlags.isResourceTrue(StringIds.featureVideo)
    );

    // Kept only when the custom info text resource is non-empty.
    hideUnless(
      ViewIds.customInfoRow,
      !getString (StringIds.customInfoText).equals ("")
    );

    // Kept only for the Pelephone client login type; updateInboundRow still fills and wires the
    // row either way.
    hideUnless(
      ViewIds.inboundRow,
      GenericLoginHelper.getLoginType() == LoginType.PELEPHONE_CLIENT
    );

    hideUnlessEnabled(ViewIds.displayRow, StringIds.featureDisplay);
    hideUnlessEnabled(ViewIds.soundRow, StringIds.featureSound);
    hideUnlessEnabled(ViewIds.dataRow, StringIds.featureData);
    hideUnlessEnabled(ViewIds.roamingRow, StringIds.featureRoaming);
    hideUnlessEnabled(ViewIds.dialingRow, StringIds.featureDialing);
    hideUnlessEnabled(ViewIds.carrierTermsRow, StringIds.featureCarrierTerms);
    hideUnlessEnabled(ViewIds.presenceRow, StringIds.featurePresence);
    hideUnlessEnabled(ViewIds.historyRow, StringIds.featureHistory);
    hideUnlessEnabled(ViewIds.exitRow, StringIds.featureExitButton);
    hideUnlessEnabled(ViewIds.numberManipulationRow, StringIds.featureNumberManipulation);
    hideUnlessEnabled(ViewIds.ringtoneRow, StringIds.featureRingtone);
    hideUnlessEnabled(ViewIds.notificationRow, StringIds.featureNotifications);
    hideUnlessEnabled(ViewIds.securityRow, StringIds.featureSecurity);
    hideUnlessEnabled(ViewIds.homeAndGoRow, StringIds.featureHomeAndGo);
    hideUnlessEnabled(ViewIds.enableToggleRow, StringIds.featureEnableToggle);
    // Kept unless every field visibility status is read-only-hidden, in which case it needs the
    // feature to be enabled; the account button further down uses the same expression.
    hideUnless(
      ViewIds.accountRow,
      !FeatureFlags.allFieldsMatch(DistributionUserCOS.FieldVisibilityStatus.READ_ONLY_HIDDEN) ||
      (FeatureFlags.isFeatureEnabled()));

    // Kept while the web page URL resource is empty, the same condition passed for the web page
    // button below.
    hideUnless(
               ViewIds.webPageRow,
               getString(StringIds.webPageUrl).equals(""));

    hideUnlessEnabled(ViewIds.audioEngineRow, StringIds.featureAudioEngine);

    // Hidden unless the stun setting is user-controlled; the stun block below sets this row's
    // visibility again from the same setting.
    hideUnless( ViewIds.stunRow,
            Prefs.
              getTypedEnum(TypedPrefKey.STUN_SETTING) ==
              SettingState.USER_CONTROLLED);

    // The close options row is hidden when the exit-button flag is set; the exit options section
    // at the end sets it again.
    hideUnless(ViewIds.closeOptionsRow, !FeatureFlags.isResourceTrue(StringIds.featureExitButton));

    hideUnless(ViewIds.diagnosticsRow, FeatureFlags.isResourceTrue(StringIds.featureDiagnostics));

    LinearLayout autoSettingStartupMode = (LinearLayout)
                                                  findViewById(ViewIds.autoStartupRow);
    // This explicit visibility replaces the effect of the earlier autoStartupRow flag check, so
    // the preference alone decides the row.
    autoSettingStartupMode.setVisibility(
                                         Prefs.getBoolean(PrefKey.
                                                            ENABLE_AUTO_STARTUP_MODE_CHANGE) ==
                                         true
                                                ? View.VISIBLE
                                                : View.GONE);

    // startup mode
    if (Prefs.getBoolean(PrefKey.ENABLE_AUTO_STARTUP_MODE_CHANGE))
    {
      autoSettingStartupMode
        .setVisibility(Prefs.getBoolean(PrefKey.ENABLE_AUTO_STARTUP_MODE_CHANGE) ==
                       true
                              ? View.VISIBLE
                              : View.GONE);

      // Inside this branch the preference is true, so the switch ends up enabled; the stored state
      // is applied before any listener is attached, so no listener sees this initial setChecked.
      final ACSwitch switchAutoModeSetting =
        (ACSwitch) findViewById(ViewIds.autoStartupSwitch);

      switchAutoModeSetting
        .setChecked(Prefs.getBoolean(PrefKey.AUTO_STARTUP_MODE));

      switchAutoModeSetting.setOnCheckedChangeListener(
        new AutoStartupToggleListener(
                           this));

      switchAutoModeSetting
        .setEnabled(Prefs.getBoolean(PrefKey.ENABLE_AUTO_STARTUP_MODE_CHANGE));
    }

    // stun
    final LinearLayout stunLayout = (LinearLayout)
                                            findViewById(ViewIds.stunRow);

    // Row visibility and switch setup both hinge on the stun setting being user-controlled.
    boolean stunUiEnabled = Prefs
                                    .getTypedEnum(TypedPrefKey.STUN_SETTING) ==
                            SettingState.USER_CONTROLLED;

    stunLayout.setVisibility(stunUiEnabled ? View.VISIBLE : View.GONE);

    if (stunUiEnabled)
    {
      final ACSwitch stunSwitch = (ACSwitch)
                                            findViewById(ViewIds.stunSwitch);
      stunSwitch.setChecked(Prefs.getBoolean(PrefKey.STUN_ENABLED));

      stunSwitch.setOnCheckedChangeListener(new StunToggleListener(this));
    }

    final LinearLayout numberManipulationLayout = (LinearLayout)
                                                          findViewById(ViewIds.numberManipulationRow);

    // Visibility comes from NUMBER_MANIPULATION_VISIBLE, while the switch reflects the separate
    // NUMBER_MANIPULATION_SELECTED preference.
    final boolean numberManipulationEnabled = Prefs
                                                      .getBoolean(PrefKey.NUMBER_MANIPULATION_VISIBLE);

    numberManipulationLayout.setVisibility((numberManipulationEnabled)
                                                   ? View.VISIBLE
                                                   : View.GONE);

    if (numberManipulationEnabled)
    {
      final ACSwitch numberManipulationSwitch =
        (ACSwitch) findViewById(ViewIds.numberManipulationSwitch);

      numberManipulationSwitch.setChecked(
                                 Prefs.
                                   getBoolean(PrefKey.
                                                NUMBER_MANIPULATION_SELECTED));

      numberManipulationSwitch.setOnCheckedChangeListener(new NumberManipulationToggleListener(this));
    }

    final LinearLayout homeAndGoLayout = (LinearLayout)
                                                 findViewById(ViewIds.homeAndGoRow);

    final boolean homeAndGoEnabled = FeatureFlags.isResourceTrue(StringIds.featureHomeAndGo);

    homeAndGoLayout.setVisibility((homeAndGoEnabled)
                                          ? View.VISIBLE
                                          : View.GONE);

    if (homeAndGoEnabled)
    {
      final ACSwitch homeAndGoSwitch = (ACSwitch)
                                               findViewById(ViewIds.homeAndGoSwitch);
      homeAndGoSwitch.setChecked(Prefs.getBoolean(PrefKey.HOME_AND_GO_ENABLED));

      homeAndGoSwitch.setOnCheckedChangeListener(new HomeAndGoToggleListener(
                                        this));
    }

    final LinearLayout callForwardingLayout = (LinearLayout)
                                                      findViewById(ViewIds.callInterceptionRow);

    // Relies on the earlier hideUnlessEnabled call: if the call interception feature is off, the
    // row is already GONE and this whole block is skipped.
    if (callForwardingLayout.getVisibility() != View.GONE)
    {
      boolean callForwardingUiEnabled = Prefs
                                                .getBoolean(
                                                                    PrefKey.ENABLE_CALL_INTERECPTION_CHANGE);

      callForwardingLayout.setVisibility(callForwardingUiEnabled
                                                 ? View.VISIBLE
                                                 : View.GONE);
      if (callForwardingUiEnabled)
      {
        final ACSwitch callForwardingSwitch =
          (ACSwitch) findViewById(ViewIds.callInterceptionSwitch);
        // Checked only for ENABLED_BY_USER; any other CallInterceptMode shows the switch off.
        callForwardingSwitch
          .setChecked(AppPrefs.getCallInterception() ==
             CallInterceptMode.ENABLED_BY_USER);

        callForwardingSwitch.setOnCheckedChangeListener(
                               new OutCallToggleListener(
                                             this));
        callForwardingSwitch
          .setEnabled(Prefs
                              .getBoolean(PrefKey.ENABLE_CALL_INTERECPTION_CHANGE));
        // The status label is filled only when the row is shown and changeable.
        updateCallForwardingStatus();
      }
    }

    final ACSwitch applicationOnModeSwitch = (ACSwitch)
                                                         findViewById(ViewIds.applicationOnModeSwitch);
    applicationOnModeSwitch.setChecked(Prefs.getBoolean(PrefKey.ENABLE_APPLICATION_ON_MODE_CHANGE));

    applicationOnModeSwitch.setOnCheckedChangeListener(new ModeToggleListener(
                                                    this));

    final ACSwitch connectionPoliciesSwitch =
      (ACSwitch) findViewById(ViewIds.connectionPolicySwitch);

    // The local policy's ordinal indexes SettingsSwitchMaps.connectionModes, and the mapped value
    // picks the case below.
    NetworkSelection currentMode = AppPrefs
                                           .getLocalConnectionPolicy();

    // enable state and checked state per connection policy
    switch (SettingsSwitchMaps.connectionModes[currentMode.ordinal()])
    {
      // Mapped values 1, 3 and 4 lock the switch (on, off and on); 2 and 5 leave it changeable,
      // starting on and off. Unmapped values fall to default and keep the layout's state.
      case 1:
        connectionPoliciesSwitch.setEnabled(false);
        connectionPoliciesSwitch.setChecked(true);
        break;
      case 2:
        connectionPoliciesSwitch.setEnabled(true);
        connectionPoliciesSwitch.setChecked(true);
        break;
      case 3:
        connectionPoliciesSwitch.setEnabled(false);
        connectionPoliciesSwitch.setChecked(false);
        break;
      case 4:
        connectionPoliciesSwitch.setEnabled(false);
        connectionPoliciesSwitch.setChecked(true);
        break;
      case 5:
        connectionPoliciesSwitch.setEnabled(true);
        connectionPoliciesSwitch.setChecked(false);
        break;
      default:
        break;
    }

    // Attached after the switch state is set, so none of the setChecked calls above reach it.
    connectionPoliciesSwitch.setOnCheckedChangeListener(new NetworkModeToggleListener(this));

    // ringtone
    final LinearLayout ringtoneLayout = (LinearLayout) findViewById(ViewIds.ringtoneRow);

    // Shown if either the ringtone feature flag or the server login settings allow a custom
    // ringtone; the server setting is read only when the flag is off.
    boolean enabled = FeatureFlags.isResourceTrue(StringIds.featureRingtone);

    if (!enabled)
    {
      enabled = LoginSettings.getInstance().isCustomRingtoneEnabled();
    }

    if (!enabled)
    {
      ringtoneLayout.setVisibility(View.GONE);
    }
    else
    {
      ringtoneLayout.setVisibility(View.VISIBLE);
      bindButton(ViewIds.ringtoneButton, RingtoneActivity.class, true);
    }

    final LinearLayout notificationLayout = (LinearLayout)
                                                    findViewById(ViewIds.notificationRow);

    if (FeatureFlags.isResourceTrue(StringIds.featureNotifications))
    {
      notificationLayout.setVisibility(View.VISIBLE);
      Button notificationButton = (Button) findViewById(ViewIds.notificationButton);
      notificationButton.setOnClickListener(new NotificationClickListener(this));
    }
    else
    {
      notificationLayout.setVisibility(View.GONE);
    }

    // Needs both the WebRTC feature flag and a stored UPC domain equal to the configured domain;
    // equals is called on the resource string, so a missing stored domain simply fails the test.
    final LinearLayout webRTCLayout = (LinearLayout)
                                              findViewById(ViewIds.webRtcRow);

    // enable the layout only for the WebRTC enabled clients.
	// and only for the matching domain.
    if (FeatureFlags.isResourceTrue(StringIds.featureWebRtc) &&
        getString(StringIds.webRtcDomain).equals(Prefs.getString(PrefKey.UPC_DOMAIN))) {
      webRTCLayout.setVisibility(View.VISIBLE);
      final Button webRTCButton = (Button) findViewById (ViewIds.webRtcButton);
      webRTCButton.setOnClickListener(new WebRtcClickListener(this));
    }
    else
    {
      webRTCLayout.setVisibility(View.GONE);
    }
    boolean allowMultiLanguages = FeatureFlags.isResourceTrue(StringIds.featureLanguages);

    LinearLayout languageSelectionLayout = (LinearLayout)
                                                   findViewById(ViewIds.languageRow);

    if (!allowMultiLanguages)
    {
      languageSelectionLayout.setVisibility(View.GONE);
    }
    else
    {
      languageSelectionLayout.setVisibility(View.VISIBLE);

      Button languageSelectionButton =
        (Button) findViewById(ViewIds.languageButton);

      String currentLanguage =
        LanguageManager.getInstance().getLanguageDisplayName();

      // The current language name is wrapped in a font tag coloured with the highlight colour,
      // then rendered through Html.fromHtml as spannable button text.
      String menuString = getString(StringIds.languageLabel) + " <font color='" +
                            getResources().getColor(ColorIds.languageHighlight) + "'>" +
                            currentLanguage + "</font>";

      languageSelectionButton
        .setText(Html.fromHtml(menuString),
                 TextView.BufferType.SPANNABLE);
      languageSelectionButton
        .setOnClickListener(new ChooseLanguageListener(this));
    }

    // updateNlpRow also installs the static badge hook that onDestroy clears.
    updateFacebookRow();
    updateNlpRow();

    final LinearLayout enableToggleLayout = (LinearLayout)
                                                findViewById(ViewIds.enableToggleRow);

    boolean enableToggleVisible = FeatureFlags.isResourceTrue(StringIds.featureEnableToggle);
    if (enableToggleVisible)
    {
      enableToggleLayout.setVisibility(View.VISIBLE);
    }
    else
    {
      enableToggleLayout.setVisibility(View.GONE);
    }

    final Button logoutButton = (Button)
                                        findViewById(ViewIds.logoutButton);
    logoutButton.setOnClickListener(new ResetClickListener(this));

    Button clearButton = (Button) findViewById(ViewIds.clearButton);
    clearButton.setOnClickListener(new ConfirmDialogClickListener (
                                                 SettingsActivity.this));

    final LinearLayout addressBookLayout = (LinearLayout)
                                              findViewById(ViewIds.addressBookRow);

    // The address book row is always hidden, but its switch is still loaded from
    // PALTEL_ALLOW_ADDRESSBOOK and given a listener.
    addressBookLayout.setVisibility(View.GONE);

    final ACSwitch addressbookSwitch =
      (ACSwitch) findViewById(ViewIds.addressBookSwitch);

    addressbookSwitch.setChecked(Prefs.getBoolean(PrefKey.PALTEL_ALLOW_ADDRESSBOOK));

    addressbookSwitch.setOnCheckedChangeListener(new AddressBookToggleListener(this));

    updateInboundRow();

    bindButton(
      ViewIds.termsButton,
      UPCEmbeddedBrowserActivity.class,
      FeatureFlags.isResourceTrue(StringIds.featureTerms),
      EmbeddedPage.FULLTC
    );

    bindButton(
      ViewIds.carrierTermsButton,
      PelephoneTCActivity.class,
      FeatureFlags.isResourceTrue(StringIds.featureCarrierTerms)
    );

    // The returned button is kept so its label can be passed through applyPlaceholders after the
    // exit options are set.
    final Button webPageButton = bindButton(
      ViewIds.webPageButton,
      WebPageActivity.class,
      getString(StringIds.webPageUrl).equals("")
    );

    bindButton(
      ViewIds.accountButton,
      AccountActivity.class,
      !FeatureFlags.allFieldsMatch(DistributionUserCOS.FieldVisibilityStatus.READ_ONLY_HIDDEN) ||
      FeatureFlags.isFeatureEnabled()
    );


    bindButton(
               ViewIds.videoButton,
               VideoSettingsActivity.class,
               Prefs.getTypedEnum(TypedPrefKey.VIDEO_SETTING) == SettingState.USER_CONTROLLED
               );



    bindButton(
      ViewIds.networkSettingsButton,
      NetworkSettingsActivity.class,
      ConnectionPolicyHelper.isUserControlled()
    );

    bindButton(
      ViewIds.codecButton,
      CodecActivity.class,
      FeatureFlags.isResourceTrue(StringIds.featureCodec)
    );

    // log upload button
    Button logUploadButton = (Button)
                                     findViewById(ViewIds.logUploadButton);

    logUploadButton.setOnClickListener(new LogUploadClickListener(this));

    bindButton(
      ViewIds.authenticateButton,
      AuthenticateUserActivity.class,
      true
    );

    bindButton(
      ViewIds.supportButton,
      SupportActivity.class,
      !getString(StringIds.supportUrl).equals("")
    );

    bindButton(
      ViewIds.audioEngineButton,
      AudioEngineSettingsActivity.class,
      FeatureFlags.isResourceTrue(StringIds.featureAudioEngine)
    );

    bindButton(
      ViewIds.viralDistributionButton,
      ViralDistributionActivity.class,
      true
    );

    findViewById(ViewIds.balanceButton).setOnClickListener(new BalanceClickListener(this));
    findViewById(ViewIds.updateCheckButton).setOnClickListener(new UpdateCheckClickListener(this));
    findViewById(ViewIds.inviteByEmailButton).setOnClickListener(new InviteByEmailListener(this));
    findViewById(ViewIds.inviteBySmsButton).setOnClickListener(new InviteBySmsListener(this));

    Class aboutActivity;
    // The alternate-about flag only picks which activity the about button opens; whether the
    // button is enabled comes from aboutEnabled.
    if (FeatureFlags.isResourceTrue(StringIds.featureAlternateAbout))
    {
      aboutActivity = UPCAboutContentActivity.class;
    }
    else
    {
      aboutActivity = AboutContentActivity.class;
    }

    bindButton(
      ViewIds.aboutButton,
      aboutActivity,
      aboutEnabled
    );

    // Both help variants open the HELP_SETTINGS page and share aboutEnabled; the flag only chooses
    // between the embedded browser and the dialog activity.
    if (FeatureFlags.isResourceTrue(StringIds.featureEmbeddedHelp))
    {
      bindButton(
        ViewIds.helpButton,
        UPCEmbeddedBrowserActivity.class,
        aboutEnabled,
        EmbeddedPage.HELP_SETTINGS
      );
    }
    else
    {
      bindButton(
        ViewIds.helpButton,
        UPCDialogActivity.class,
        aboutEnabled,
        EmbeddedPage.HELP_SETTINGS
      );
    }

    Button exitButton = bindButton(
      ViewIds.exitButton,
      ExitActivity.class,
      true
    );

    Button closeOptionsButton = (Button) findViewById(ViewIds.closeOptionsButton);

    // The target must be an integer string, or Integer.valueOf throws NumberFormatException; the
    // value -1 means no close options button.
    int closeButtonID = Integer.valueOf(getString(StringIds.closeOptionsTarget));

    boolean showExitButton = FeatureFlags.isResourceTrue(StringIds.featureExitButton);

    boolean secondMode = FeatureFlags.isResourceTrue(StringIds.featureAllExitOptions);

    // Without the all-exit-options flag, an exit flag that is set shows the exit button and row
    // and hides the close options row; a cleared flag hides them, shows the close options row, and
    // shows its button only when the target is not -1. Example: flag off and target -1 leaves the
    // close options row without its button.
    setViewVisible(exitButton, showExitButton);
    setViewVisible(findViewById(ViewIds.exitRow),showExitButton);
    setViewVisible(closeOptionsButton, !showExitButton &&
                                       closeButtonID != -1);
    setViewVisible(findViewById(ViewIds.closeOptionsRow),!showExitButton);

    // The listener is attached even when the button is hidden and carries the parsed target index.
    closeOptionsButton.
      setOnClickListener(new IndexedClickListener(this,closeButtonID));

    // With the all-exit-options flag, both rows and the close options button are forced visible,
    // the button even when its target is -1, and the exit button's click listener is replaced by
    // the options dialog listener; the exit button is made visible only when the exit flag is set.
    if (secondMode)
    {
      if (showExitButton)
      {
        exitButton.setVisibility(View.VISIBLE);
      }
      closeOptionsButton.setVisibility(View.VISIBLE);
      (findViewById(ViewIds.closeOptionsRow)).setVisibility(View.VISIBLE);
      (findViewById(ViewIds.exitRow)).setVisibility(View.VISIBLE);

      exitButton.setOnClickListener(
        new OptionsDialogListener(this));
    }

    // format the web page button label
    String bText = webPageButton.getText().toString();
    webPageButton.setText(FeatureFlags.applyPlaceholders(bText));

    // Set event listener on LOGOUT button

    Button logoutViaLoginButton = (Button) findViewById(ViewIds.logoutViaLoginButton);
    logoutViaLoginButton.setOnClickListener(new LogoutViaLoginClickListener(this));

    // IE Bar billing message
    updateBillingMessage();
    updateBillingMessage();
  }

  @Override
  public boolean onCreateOptionsMenu (Menu menu)
  {
    // Returning true lets the options menu be displayed with whatever items the superclass added.
    super.onCreateOptionsMenu(menu);

    return true;

  }

  @Override
  protected void onDestroy ()
  {
    super.onDestroy();

    // Undoes the state, call-state and network registrations from onCreate. The static badge hook
    // is cleared so it no longer refers to this activity.
    EventBus.unregister(stateListener);
    EventBus.unregister(callStateListener);
    EventBus.unregister(networkListener);

    NotificationUtils.badgeListener = null;

  }

  @Override
  public boolean onMenuItemSelected (
    int featureID,
    MenuItem item
  )
  {
    switch (item.getItemId())
    {
      // For item 113, a remember-me setting that is off clears the customer id and closeApp
      // receives true; with remember-me on nothing is cleared and it receives false. There is no
      // break, but this is the last case, so control just leaves the switch.
      case 113:
          if (! Prefs.getBoolean (PrefKey.UPC_REMEMBER_ME))
          {
            Prefs.setString(PrefKey.UPC_CUSTOMER_ID,null);
          }
        boolean exitSafely =
          !Prefs.getBoolean(PrefKey.UPC_REMEMBER_ME);

        PicoStartTab.closeApp(exitSafely);
    }

    // The superclass still handles every item, including 113 after closeApp has run.
    return super.onMenuItemSelected (featureID,item);
  }

  @Override
  public void onPause ()
  {
    super.onPause();
  }

  @Override
  public void onResume ()
  {
    super.onResume();
    // Both refreshes run on every resume, so the info bar reflects missed-call, connection and
    // account changes made while the screen was hidden.
    refreshInfoBar ();
    refreshCarrierStatus ();
  }

  /**
   * Show the progress dialog
   */
  @Override
  public final void showProgress ()
  {
    // Only one dialog at a time: a call while one is already showing does nothing.
    if (this.progressDialog == null)
    {
      this.progressDialog = new ProgressDialog(this);
      this.progressDialog.setMessage(getResources()
                                                        .getString(StringIds.progressMessage));
      this.progressDialog.setTitle(getResources()
                                                    .getString(StringIds.progressTitle));
      this.progressDialog.setCancelable(false); // disable back button
      this.progressDialog.show();
    }
  }

  /**
   * Hide the progress dialog
   */
  @Override
  public final void hideProgress ()
  {
    if (this.progressDialog != null)
    {
      // Nulling the field after cancel lets the next showProgress build a fresh dialog; hiding
      // when none is showing does nothing.
      this.progressDialog.cancel();
      this.progressDialog = null;
    }
  }

}
