/*
 * Boots the application process and holds process-wide static state used by the rest of the app.
 * onCreate sets the static context, wipes preferences for the PEERLESS login type when the stored
 * internal version is older, turns on preference encryption, moves legacy raw "upc_*" entries into
 * typed keys, configures file logging, starts XMPP and the optional call interception, location
 * and watchdog features. The static init() runs once per process and starts audio, notifications,
 * contacts and video, then calls reinitPhoneThread, which prepares the SIP stack and account and
 * calls reinitNetwork before logging in. UI code shares the current and previous activity, the GUI
 * handler and the call flags through static fields. onCreate must have run before any static
 * method that reads context, and setGuiHandler must run before getGuiHandler returns non-null.
 */
package com.oblezo.android.pico;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.ixlator.android.cmpnsclient.util.Logger2;
import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.engine.SipPhoneService;
import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.connection.XmppConnection;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.CallSessionUtils;
import com.oblezo.android.infra.NetworkStatus;
import com.oblezo.android.infra.NetworkType;
import com.oblezo.log.config.ConfigHelper;
import com.oblezo.android.infra.config.ConfigLoader;
import com.oblezo.android.infra.contacts.ContactAdapter;
import com.oblezo.android.media.AudioEngine.VeType;
import com.oblezo.android.media.AudioEngineConnection;
import com.oblezo.android.media.VideoEngine;
import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.pico.phone.CallLauncher;
import com.oblezo.android.pico.observers.ContactObserver;
import com.oblezo.android.pico.contacts.ContactSync;
import com.oblezo.android.pico.settings.SettingState;
import com.oblezo.android.pico.settings.TriState;
import com.oblezo.android.pico.genericlogin.GenericLoginHelper;
import com.oblezo.android.pico.genericlogin.LoginType;
import com.oblezo.android.pico.language.LanguageManager;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.resources.CustomResources;
import com.oblezo.android.pico.policy.ACLocationManagerWrapper;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.PrefsStore;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.android.pico.receivers.OutCallReceiver;
import com.oblezo.android.pico.receivers.PhoneDataStateListener;
import com.oblezo.log.GeneralUtils;
import com.oblezo.log.LogLevel;
import com.oblezo.log.LogUtils;
import com.oblezo.log.crypto.CipherUtils;
import com.oblezo.tls.TransportType;
import com.oblezo.ws.settings.LoginSettings;

import java.io.File;
import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKey;

public class PhApp extends Application
{
  public static String distServerUserId;
  private static final String TAG = "App";
  /**
   * Call-type filter values: 0 selects every type, 1 to 3 select a single kind of call.
   */
  public static final int CALLTYPEALL = 0;
  public static final int CALLTYPEINCOMING = 1;
  public static final int CALLTYPEOUTGOING = 2;
  public static final int CALLTYPEMISSED = 3;
  public static final String STARTSIP = "StartSip";
  public static final String STARTCALL = "StartCall";
  public static final String RECORDID = "RecordID";
  public static final String REMOTEUID = "RemoteUID";
  public static final String OS_NAME = "Android";
  public static final int PHONE_NR_SELECTION = 133;
  /**
   * Compared in onCreate against the stored PrefKey.INTERNAL_APP_VERSION; raising it makes
   * PEERLESS installs with a lower stored value clear their preferences once on the next start.
   */
  public static int INTERNAL_APP_VERSION = 1;
  /**
   * Set only by setGuiHandler; null until that has been called.
   */
  private static Handler guiHandler;
  public static ProgressDialog progressDialog;
  /**
   * Set to this Application at the top of onCreate; setListeners, setGuiHandler, init and
   * getLogLevelFromConfiguration dereference it, so they need onCreate to have run first.
   */
  private static Context context;
  /**
   * Fetched in init() or lazily by isVibrateForIncomingCallForPush; isRingForIncomingCall and
   * isVibrateForIncomingCall answer false while it is still null.
   */
  private static AudioManager audioManager;
  public static boolean appInit = false;
  public static boolean initialized = false;
  /**
   * Fixed at 90 here and only read through getResponseTimeoutSec.
   */
  private static int responseTimeoutSec = 90;
  private static PhoneStateListener phoneStateListener;
  /**
   * Registers a new GsmCallStateListener for call-state changes (32 is
   * PhoneStateListener.LISTEN_CALL_STATE, "phone" is the telephony service name); each call
   * creates and registers a fresh listener object.
   */
  public static void setListeners()
  {
    phoneStateListener = new GsmCallStateListener();
    telephonyManager = (TelephonyManager)context.getSystemService("phone");
    telephonyManager.listen(phoneStateListener, 32);
  }

  private static TelephonyManager telephonyManager;
  public static boolean isIncomingCall = false;
  public static boolean enableDisableSMS = false;
  public static boolean addCurrentCallToDB = false;
  public static String natvieCallPhoneNumber = "";
  public static boolean isFromNativeCaller = false;
  public static VeType veType = VeType.AC;
  public static Activity currentActivity;
  public static boolean show3Gmessage = false;
  public static boolean rejectIncomingCall = false;
  public static Activity previousActivity;
  /**
   * Cleared on the first onCreate in the main process, so call interception is configured only
   * once per process.
   */
  public static boolean isFirstTimeCallInterceptionInit = true;
  /**
   * Built lazily by getResources and then reused for every later lookup.
   */
  public static CustomResources customResource;
  @Override
  public void onCreate()
  {
    // Must come first: the static helpers called later in onCreate, such as setLogLevel through
    // getLogLevelFromConfiguration, read this field.
    context = this;
    AppContext.init(this, false);
    AppContext.init(this, FeatureFlags.isResourceTrue(StringIds.app_context_option));
    // Takes the framework resources from super, so AppContext gets them without going through the
    // CustomResources override below.
    AppContext.resources = super.getResources();
    //initialize the prefs
    boolean shouldClearPrefs = false;
    // Only the PEERLESS login type wipes data on a version bump; for example a stored value of 0
    // with the constant at 1 clears the three preference files before the new value is written.
    if(GenericLoginHelper.getLoginType() == LoginType.PEERLESS)
    {
      if(Prefs.getInt(PrefKey.INTERNAL_APP_VERSION) < INTERNAL_APP_VERSION)
      {
        shouldClearPrefs = true;
      }
    }
    if(shouldClearPrefs)
    {
      LogUtils.logDebug("App", "Clearing data for version: " + Prefs.getInt(PrefKey.INTERNAL_APP_VERSION));
      clearApplicationData();
    }
    LogUtils.logDebug("App", "Internal app version: " + INTERNAL_APP_VERSION);
    // Written after the comparison, so the wipe happens once per version increase and later starts
    // see an equal value.
    Prefs.setInt(PrefKey.INTERNAL_APP_VERSION, INTERNAL_APP_VERSION);
    try
    {
      // The flag is set before encryptExisting runs, so existing entries are encrypted only once;
      // if encryption throws, the flag stays true and the outer catch just logs.
      if(!Prefs.getBoolean(PrefKey.APP_PREFS_ENABLE_ENCRYPTION))
      {
        Prefs.setBoolean(PrefKey.APP_PREFS_ENABLE_ENCRYPTION, true);
        PrefsStore.encryptExisting();
      }
      // Migration runs only while UPC_DOMAIN is empty and the legacy upc_domain entry exists;
      // UPC_DOMAIN is written last, so an exception partway through leaves it null and the whole
      // migration is tried again on the next start.
      if(Prefs.getString(PrefKey.UPC_DOMAIN) == null)
      {
        String domain = PrefsStore.readString("upc_domain");
        if(domain != null)
        {
          LogUtils.logDebug("Prefs", "copying old prefs to new prefs");
          domain = PrefsStore.readString("upc_domain");
          String username = PrefsStore.readString("upc_username");
          String customerId = PrefsStore.readString("upc_customer_id");
          // Per-customer legacy keys are the base name with the customer id appended, for example
          // id 42 reads "upc_uuid42"; a null id gives the suffix "null".
          String uuid = PrefsStore.readString("upc_uuid" + customerId);
          boolean activate = PrefsStore.readBoolean("upc_activate" + customerId);
          boolean wifiDisclaimer = PrefsStore.readBoolean("upc_wifi_disclaimer_message" + customerId);
          boolean termsAndConditions = PrefsStore.readBoolean("upc_t_and_c" + customerId);
          boolean rememberMe = PrefsStore.readBoolean("upc_remember_me", true);
          // The -1 values are kept and migrated as they are when neither read below succeeds.
          long ratingMessage = -1L;
          int initialInterval = -1;
          int secondaryInterval = -1;
          boolean autoStartup = PrefsStore.readBoolean("auto_startup_mode", true);
          boolean enableOnModeChange = PrefsStore.readBoolean("enable_application_on_mode_change", true);
          // Each rating value may have been stored as a number or as text, so the typed read comes
          // first and a parsed string read is the fallback; a failing parse leaves the -1 default.
          try
          {
            ratingMessage = PrefsStore.readLong("upc_app_rating_message" + customerId);
          }
          catch (Exception e)
          {
            LogUtils.logDebug("Prefs", "" + e.getMessage());
            try
            {
              String tmp = PrefsStore.readString("upc_app_rating_message" + customerId);
              LogUtils.logDebug("Prefs", "tmp = " + tmp);
              ratingMessage = Long.parseLong(tmp);
            }
            catch (Exception ex)
            {
              LogUtils.logDebug("Prefs", "" + ex.getMessage());
            }
          }
          try
          {
            initialInterval = PrefsStore.readInt("upc_app_rating_initial_message_interval" + customerId);
          }
          catch (Exception e)
          {
            LogUtils.logDebug("Prefs", "" + e.getMessage());
            try
            {
              String tmp = PrefsStore.readString("upc_app_rating_initial_message_interval" + customerId);
              LogUtils.logDebug("Prefs", "tmp = " + tmp);
              initialInterval = Integer.parseInt(tmp);
            }
            catch (Exception ex)
            {
              LogUtils.logDebug("Prefs", "" + ex.getMessage());
            }
          }
          try
          {
            secondaryInterval = PrefsStore.readInt("upc_app_rating_secondary_message_interval" + customerId);
          }
          catch (Exception e)
          {
            LogUtils.logDebug("Prefs", "" + e.getMessage());
            try
            {
              String tmp = PrefsStore.readString("upc_app_rating_secondary_message_interval" + customerId);
              LogUtils.logDebug("Prefs", "tmp = " + tmp);
              secondaryInterval = Integer.parseInt(tmp);
            }
            catch (Exception ex)
            {
              LogUtils.logDebug("Prefs", "" + ex.getMessage());
            }
          }
          // Credentials and ids are logged only as set or not set; plain flags and numbers are
          // logged as values.
          LogUtils.logDebug("Prefs", "domain " + domain);
          LogUtils.logDebug("Prefs", "username " + (username != null ? "set" : "not set"));
          LogUtils.logDebug("Prefs", "upc_customer_id " + (customerId != null ? "set" : "not set"));
          LogUtils.logDebug("Prefs", "upc_uuid " + (uuid != null ? "set" : "not set"));
          LogUtils.logDebug("Prefs", "upc_wifi_disclaimer_message " + wifiDisclaimer);
          LogUtils.logDebug("Prefs", "upc_activate " + activate);
          LogUtils.logDebug("Prefs", "upc_t_and_c " + termsAndConditions);
          LogUtils.logDebug("Prefs", "upc_remember_me " + rememberMe);
          LogUtils.logDebug("Prefs", "upc_app_rating_message " + ratingMessage);
          LogUtils.logDebug("Prefs", "upc_app_rating_initial_message_interval " + initialInterval);
          LogUtils.logDebug("Prefs", "upc_app_rating_secondary_message_interval " + secondaryInterval);
          LogUtils.logDebug("Prefs", "auto_startup_mode " + autoStartup);
          LogUtils.logDebug("Prefs", "enable_application_on_mode_change " + enableOnModeChange);
          // Per-customer values go through AppPrefs together with the customer id, and the global
          // ones go straight to Prefs.
          Prefs.setString(PrefKey.UPC_USERNAME, username);
          Prefs.setString(PrefKey.UPC_CUSTOMER_ID, customerId);
          AppPrefs.setUpcTermsAccepted(customerId, termsAndConditions);
          AppPrefs.setUpcUuid(customerId, uuid);
          AppPrefs.setUpcActivate(customerId, activate);
          Prefs.setBoolean(PrefKey.UPC_REMEMBER_ME, rememberMe);
          Prefs.setBoolean(PrefKey.AUTO_STARTUP_MODE, autoStartup);
          Prefs.setBoolean(PrefKey.ENABLE_APPLICATION_ON_MODE_CHANGE, enableOnModeChange);
          AppPrefs.setUpcWifiDisclaimerMessage(customerId, wifiDisclaimer);
          AppPrefs.setUpcAppInitialMessageInterval(customerId, initialInterval);
          AppPrefs.setUpcAppSecondaryMessageInterval(customerId, secondaryInterval);
          AppPrefs.setUpcAppRatingMessage(customerId, ratingMessage);
          Prefs.setString(PrefKey.UPC_DOMAIN, domain);
        }
      }
    }
    catch (Exception e)
    {
      // A failure in encryption or migration is only logged, and startup continues with whatever
      // was already written.
      LogUtils.logErrorException("App", "prefs encryption or migration failed", e);
    }
    // Applies the stored or configured log level before initLog creates the log file and its key.
    setLogLevel();
    initLog();

    // Repeats the file-logging setup done in initLog, with the same directory, file name and
    // output target.
    LogUtils.disableEncryption();
    String packageName = AppContext.getContext().getPackageName();
    String logDir = Environment.getExternalStorageDirectory() + "/data/" + packageName;
    LogUtils.logError("App", "Build Identifier: " + getString(StringIds.build_identifier) + " Build Number: " + getString(StringIds.build_number));
    LogUtils.setupFileLogging(logDir, "log.txt", packageName);
    LogUtils.setOutputTarget(LogLevel.FILE);

    LogUtils.logDebug("App", "onCreate pid=" + android.os.Process.myPid());

    // Runs in every process that creates this Application, before the main-process check below.
    XmppService.getInstance().start(this);

    // getAppNameByPID equals the package name only in the default process, so secondary processes
    // skip the interception setup.
    if (isFirstTimeCallInterceptionInit && getPackageName().equals(getAppNameByPID()))
    {
      isFirstTimeCallInterceptionInit = false;

      // the message is built but not logged
      new StringBuilder("phapp setCallInterceptionIntentFilter: ").append(getPackageName()).append(" ").append(LoginManager.isLoggedIn());

      // Unless always_intercept_calls is set, outgoing-call interception follows the current login
      // state.
      if (!FeatureFlags.isResourceTrue(StringIds.always_intercept_calls))
      {
        OutCallReceiver.setInterceptEnabled(PhoneCommands.isLoggedIn());
      }
      else
      {
        OutCallReceiver.setInterceptEnabled(true);
      }
    }
    
    //set the default music mode
    TriState triState = (TriState) Prefs.getTypedEnum(TypedPrefKey.USE_SPECIFIC_RINGTONE);
    // NOT_INITIALIZE marks a first run: the ringtone choice is seeded once from
    // use_specific_ringtone_default, and later starts keep the stored value.
    if (triState == TriState.NOT_INITIALIZE) {
        triState = TriState.FALSE;
        if (FeatureFlags.isResourceTrue(StringIds.use_specific_ringtone_default))
        {
            triState = TriState.TRUE;
            Prefs.setString(PrefKey.SIP_CALL_SOUND, "SPECIFIC_RINGTONE");
        }
        Prefs.setTypedEnum(TypedPrefKey.USE_SPECIFIC_RINGTONE, triState);
    }

    if (FeatureFlags.isResourceTrue(StringIds.location_policy_enabled))
      {
        // Created on the thread running onCreate, which is the main thread, so location callbacks
        // are posted to its Looper.
        Handler handler = new Handler();
        ACLocationManagerWrapper.getInstance();
        ACLocationManagerWrapper.buildClient(this, handler, FeatureFlags.getIntResource(StringIds.location_interval), FeatureFlags.getIntResource(StringIds.location_fastest_interval), FeatureFlags.getIntResource(StringIds.location_accuracy));
      }

    if (FeatureFlags.isResourceTrue(StringIds.watchdog_enabled))
      {
        // The extras carry the watchdog interval from LoginSettings and this package name;
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in force-stopped
        // packages.
        Intent toStart = new Intent();
        toStart.putExtra("WATCHDOG_INTERVAL", LoginSettings.getInstance().getWatchdogInterval());
        toStart.putExtra("WATCHDOG_PACKAGE_NAME", this.getPackageName());
        toStart.setAction("com.action.ixlator.watchdog.start");
        toStart.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(toStart);
        LogUtils.logDebug("App", "Sending intent to com.action.ixlator.watchdog.start");
      }
    
    // Builds the CustomResources instance now, so later lookups reuse it.
    getResources();
  }
	/**
	 * Sets up file logging in external storage under /data/<package>/log.txt and makes sure an AES
	 * key for the log file exists: the first time, a key is generated and stored Base64-encoded
	 * under LOG_FILE_KEY, and on every call the stored key is decoded and passed to
	 * LogUtils.writeKeyFile.
	 */
	private void initLog()
  {
      setLogLevel();
      File baseDir = new File(Environment.getExternalStorageDirectory() + "/data", AppContext.getContext().getPackageName());
      LogUtils.disableEncryption();
      String filename = "log.txt";
      String appName = AppContext.getContext().getPackageName();


      LogUtils.logError("App", "Build Identifier: " + getString(StringIds.build_identifier) + " Build Number: " + getString(StringIds.build_number));

      LogUtils.setupFileLogging(baseDir.toString(), filename, appName);

      // A null and an empty stored key both count as missing, so a cleared preference produces a
      // new key.
      if(Prefs.getString(PrefKey.LOG_FILE_KEY) == null ||  Prefs.getString(PrefKey.LOG_FILE_KEY).equals(""))
      {
        SecretKey secretKey = null;
        try
        {
          secretKey = CipherUtils.generateKey();
        }
        catch (NoSuchAlgorithmException e)
        {
        }

	    String keyString = Base64.encodeToString(secretKey.getEncoded(), Base64.DEFAULT);
	    LogUtils.logDebug("App", "log file key generated");
	    Prefs.setString(PrefKey.LOG_FILE_KEY, keyString);
      }
      // Runs every time, so the key file always matches the stored key, including when no new key
      // was generated.
      LogUtils.writeKeyFile(Base64.decode(Prefs.getString(PrefKey.LOG_FILE_KEY), Base64.DEFAULT), "AES");
      LogUtils.setOutputTarget(LogLevel.FILE);
  }
  /**
   * Catches Throwable, so any failure in VideoEngine.init, errors included, is logged and init()
   * goes on without video.
   */
  public static void initVideo(Context context)
  {
    try
    {
      VideoEngine.init(context, 1);
    } catch (Throwable t)
    {
      LogUtils.logErrorException("App", "Can't start the Video engine !!!", t);
    }
  }
  /**
   * -1 means "use the stored level, else the configured one".
   */
  private static void setLogLevel()
  {
    setLogLevel(-1);
  }
  /**
   * With -1 it reads PrefKey.LOG_LEVEL and falls back to the log_level resource when that is also
   * -1; any other value is mapped by parseLogLevel and stored, so it persists across restarts. For
   * example, setLogLevel(3) stores and applies 5. LogUtils and Logger2 always receive the same
   * value.
   */
  public static void setLogLevel(int logLevel)
  {
    int logLevelFromWritePrefs;
    if (logLevel == -1)
    {
      logLevelFromWritePrefs = Prefs.getInt(PrefKey.LOG_LEVEL);
      if ((logLevelFromWritePrefs == -1))
        logLevelFromWritePrefs = getLogLevelFromConfiguration();
    }
    else
    {
      logLevelFromWritePrefs = parseLogLevel(logLevel);
      Prefs.setInt(PrefKey.LOG_LEVEL, logLevelFromWritePrefs);
    }

    LogUtils.logInfo("App", "loglevel " + logLevelFromWritePrefs);
    LogUtils.setLogLevel(logLevelFromWritePrefs);
    Logger2.setLogLevel(logLevelFromWritePrefs);
  }

	/**
	 * Maps setting values 1 to 5 onto 2, 4, 5, 6 and 100, and passes any other value through
	 * unchanged; it does not round-trip, so passing an already mapped 2 yields 4.
	 */
	private static int parseLogLevel(int logLevel)
  {
    int ret;
    switch (logLevel)
    {
      case 1:
        ret = 2;
        break;
      case 2:
        ret = 4;
        break;
      case 3:
        ret = 5;
        break;
      case 4:
        ret = 6;
        break;
      case 5:
        ret = 100;
        break;
      default:
        ret = logLevel;
        break;
    }
    return ret;
  }
  /**
   * The log_level string resource must parse as an int; otherwise NumberFormatException reaches
   * the caller, and in onCreate that call sits outside any try.
   */
  private static int getLogLevelFromConfiguration()
  {
    return parseLogLevel(Integer.parseInt(context.getString(StringIds.log_level)));
  }
  public static Handler getGuiHandler()
  {
    return guiHandler;
  }

  public static AudioManager getAudioManager()
  {
    return audioManager;
  }

  /**
   * Unlike isVibrateForIncomingCall, it fetches the AudioManager itself, so it answers before
   * init() has run.
   */
  public static boolean isVibrateForIncomingCallForPush() {
    if(audioManager == null) {
      audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }
    return (audioManager != null) ? audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER) : false;
  }

  /**
   * True only for RINGER_MODE_NORMAL; silent mode, vibrate mode and a missing AudioManager all
   * give false.
   */
  public static boolean isRingForIncomingCall()
  {
    return (audioManager != null) ? (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) : false;
  }

  public static boolean isVibrateForIncomingCall()
  {
    return (audioManager != null) ? audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER) : false;
  }

  /**
   * new Handler() binds to the calling thread's Looper, so this must be called on a Looper thread,
   * normally the UI thread; it also registers the call-state listener the same way setListeners
   * does.
   */
  public static void setGuiHandler()
  {
    guiHandler = new Handler();
    phoneStateListener = new GsmCallStateListener();
    telephonyManager = (TelephonyManager)context.getSystemService("phone");
    telephonyManager.listen(phoneStateListener, 32);
  }

  /**
   * Returns false when there is no network; otherwise it applies ConfigHelper for WiFi when
   * wifi_network_setup is set, takes the transport from the credentials (UDP when reading them
   * throws) and returns PhoneCommands.transportChanged for the current local address and DNS
   * servers. Any Throwable is logged and yields false.
   */
  public static boolean isNetChanged(Context context)
  {
    boolean ret = false;
    try
    {
      LogUtils.logDebug("App", "isNetChanged");

      //try to get the network status up to 2 times
      NetworkStatus networkStatus = null;
      // Sleeps after every NONE reading, the last one included, so with no network the caller
      // blocks for about 2 s before getting false.
      for (int i = 0; i < 2; i++)
      {
        networkStatus = NetworkStatus.fromContext(context);
        if(networkStatus.getType() != NetworkType.NONE)
        {
          break;
        }
        Thread.sleep(1000);
      }

      //if no network --> return false
      if(networkStatus.getType() == NetworkType.NONE)
      {
        LogUtils.logDebug("App", "No network: " + networkStatus.getType().name());
        // Resets ConfigHelper so no WiFi-specific setup stays active while offline.
        ConfigHelper.reset();
        return ret;
      }

      if(networkStatus.getType() == NetworkType.WIFI &&
          FeatureFlags.isResourceTrue(StringIds.wifi_network_setup))
      {
        ConfigHelper.setup(AppContext.getContext());
      }
      else
      {
        ConfigHelper.reset();
      }

      //try to get the transport
      TransportType tt = TransportType.UDP;
      try
      {
        tt = LoginManager.getCredentials().getTransport();
      }
      catch(Exception ex)
      {

      }

      LogUtils.logDebug("App", "run isNetChanged");
      ret = PhoneCommands.transportChanged(tt, networkStatus.getLocalAddress(), networkStatus.getDnsServer(), networkStatus.getSecondaryDnsServer());
      LogUtils.logDebug("App", "isNetChanged: " + ret);

    }
    catch (Throwable t)
    {
      LogUtils.logErrorException("App", "reinit network ", t);
    }

    return ret;
  }
  
  /**
   * Runs the same probe and ConfigHelper steps as isNetChanged, but only once the SIP stack is
   * initialized, and calls initTransport to rebuild the transport instead of only checking it. It
   * is static synchronized, so it shares the class lock with init() and reinitPhoneThread; its
   * result decides whether reinitPhoneThread logs in.
   */
  public static synchronized boolean reinitNetwork(Context context)
  {
    boolean ret = false;
    try
    {
      LogUtils.logDebug("App", "reinitNetwork");
      if (PhoneCommands.isInitialized())
      {
        //try to check the network status up to 2 times, each 1 second
        NetworkStatus networkStatus = null;
        for (int i = 0; i < 2; i++)
        {
            networkStatus = NetworkStatus.fromContext(context);
            if(networkStatus.getType() != NetworkType.NONE)
            {
              break;
            }
            Thread.sleep(1000);
        }

        //if no network --> return false
        if(networkStatus.getType() == NetworkType.NONE)
        {
        	LogUtils.logDebug("App", "No network: " + networkStatus.getType().name());
        	ConfigHelper.reset();
          return ret;
        }

        if(networkStatus.getType() == NetworkType.WIFI &&
            FeatureFlags.isResourceTrue(StringIds.wifi_network_setup))
        {
        	ConfigHelper.setup(AppContext.getContext());
        }
        else
        {
        	ConfigHelper.reset();
        }

        //try to get the transport
        TransportType tt = TransportType.UDP;
        try
        {
          tt = LoginManager.getCredentials().getTransport();
        }
        catch(Exception ex)
        {

        }

        //init the new transport
        LogUtils.logDebug("App", "run setNet");
        ret = PhoneCommands.initTransport(tt, networkStatus.getLocalAddress(), networkStatus.getDnsServer(), networkStatus.getSecondaryDnsServer());
      }
      else
      {
        LogUtils.logWarn("App", "cannot reinitNetwork when phone is not initialized");
      }

    }
    catch (Throwable t)
    {
      LogUtils.logErrorException("App", "reinit network ", t);
    }

    return ret;
  }

  /**
   * Deletes the named file from the app's private files directory when it exists; the result of
   * delete is ignored.
   */
  private static void removeFile(String name)
  {
    File file2remove = AppContext.getContext().getFileStreamPath(name);
    if (file2remove.exists())
      file2remove.delete();
  }

  /**
   * Runs once per build number: when the stored BUILD_NUMBER differs from the resource, the listed
   * tone and ringtone files are deleted and the new number is stored, so files left by an earlier
   * build are gone.
   */
  static void removeFiles()
  {
    String number = AppContext.getContext().getString(StringIds.build_number);
    if (number.equals(Prefs.getString(PrefKey.BUILD_NUMBER)))
      return;
    removeFile("ringback.wav");
    removeFile("wait_call.wav");
    removeFile("toot_toot.wav");
    removeFile("busy_tone.wav");
    removeFile("hangup_tone.wav");
    removeFile("poor_call_quality.wav");
    removeFile("standard_call_ringtone.mp3");
    removeFile("standard_call_ringtone2.mp3");
    Prefs.setString(PrefKey.BUILD_NUMBER, number);
  }

  /**
   * Copying runs on a new thread, so init() does not wait for it, and the files may not exist yet
   * when the audio service starts.
   */
  private static void copyAudioFiles()
  {
    new Thread(new AudioFileCopier()).start();
  }

  /**
   * Brings up the phone in order: it initializes the SIP stack and loads its config if needed,
   * makes sure an account exists (refreshed from the login token, or it returns early when there
   * is no token), then calls reinitNetwork. Login is attempted only when that returns true and an
   * account is present. Every Throwable is logged and swallowed.
   */
  public static synchronized void reinitPhoneThread(Context context)
  {
    LogUtils.logDebug("App", "======== reinitPhoneThread()");
   
    try
    {
      
      if (!PhoneCommands.isInitialized())
      {
        LogUtils.logDebug("App", "reinitPhone - init phone");
        PhoneCommands.initSipStack();
        // Loads the sip_config array resource, with the SDP ptime option from LoginSettings, right
        // after the stack is initialized.
        int demo = ArrayResources.sip_config;
        ConfigLoader.load(demo, LoginSettings.getInstance().isSipSdpPtimeEnabled());
        PhoneCommands.releaseResources();
      }
      
      if (!PhoneCommands.hasAccount())
		{
			LogUtils.logDebug("App", "reinitPhone - update account token");
			// With no token the method returns here, so the network and login steps are skipped
			// entirely.
			if (LoginManager.hasToken())
			{
				LogUtils.logDebug("App", "reinitPhone - update account cms");
				LoginManager.updateAccount();
			}
			else
			{
				LogUtils.logWarn("App", "no token don't connect to the cms");
        		return;
			}
		}

      if (!reinitNetwork(context))
      {
        LogUtils.logDebug("App", "network did not changed");        
      }
      else
      {        
        
        if(PhoneCommands.hasAccount())
        {
          LogUtils.logDebug("App", "login");

      	  boolean cha = LoginSettings.getInstance().isCallHandoverEnabled();
      	  // Handover is true only when LoginSettings enables it and PhoneCommands reports an
      	  // active session.
      	  boolean handover = (cha && PhoneCommands.hasActiveSession());

          PhoneCommands.login(handover);
        }
        else
        {
          LogUtils.logDebug("App", "account is not set");
        }
      }

    }
    catch (Throwable t)
    {
      LogUtils.logErrorException("App", "reinit phone error", t);
    }
    
  }

  /**
   * Runs once per process: initialized is set before any work, so a failure partway through leaves
   * it true and later calls return at once without retrying. The login notification is first shown
   * as logged out, cancelled later, and shown again with the real state after reinitPhoneThread.
   */
  public static synchronized void init()
  {
    LogUtils.logDebug("App", "PhApp init " + initialized);
    if (initialized)
      return;
    try
    {
      initialized = true;
      audioManager = (AudioManager)context.getSystemService("audio");

      if (FeatureFlags.isResourceTrue(StringIds.call_session_enabled))
      {
        CallSessionUtils.start();
      }

      // Tone setup needs an activity, so it is skipped when init runs before any activity has
      // registered itself.
      if (getCurrentActivity() != null)
      {
        GeneralUtils.initTone(getCurrentActivity(), 60);
      }

      NotificationUtils.getInstance();
      NotificationUtils.showLoginStateNotification(false);

      setListeners();
      PhoneDataStateListener.getInstance().startListen();
      if (FeatureFlags.isResourceTrue(StringIds.observe_contacts))
      {
        ContactObserver cbObserver = ContactObserver.getInstance();
        AppContext.getContext().getContentResolver().registerContentObserver(ContactAdapter.getInstance().contactsUri, true, cbObserver);
      }
      ContactSync.getInstance().start();
      copyAudioFiles();
      try {
        AudioEngineConnection.startAudioService();
      }catch(Throwable t) {
        LogUtils.logErrorException(TAG, "Can't start the audio engine !!!",t);
      }


      // An empty or null product_name keeps CallLauncher's existing productName.
      String strProduct = context.getString(StringIds.product_name);
      if (strProduct != null && !strProduct.equals(""))
      {
          CallLauncher.productName = strProduct;
      }


      NotificationUtils.getInstance();
      NotificationUtils.cancelLoginStateNotification();


      NotificationUtils.getInstance();
      NotificationUtils.cancelCallNotification();

      LoginManager.updateAccount();

      
      // The video engine starts unless the video setting is DISABLED; every other state starts it.
      SettingState videoPref = (SettingState) Prefs.getTypedEnum(TypedPrefKey.VIDEO_SETTING);
      if(videoPref != SettingState.DISABLED)
      {
        initVideo(context);
      }

      reinitPhoneThread(context);
      
      NotificationUtils.getInstance();
      NotificationUtils.showLoginStateNotification(PhoneCommands.isLoggedIn());
    }
    catch (Throwable t)
    {
      LogUtils.logErrorException("App", "error during initialization", t);
    }
  }
  
  public static boolean isInitialized()
  {
    return initialized;
  }

  public static void setPriviousActivity(Activity activity)
  {
    previousActivity = activity;
  }

  /**
   * The old current activity becomes previousActivity only when it is set, is not already the
   * previous one and differs from the new one, so setting the same activity again keeps the
   * history. Example: A, then B, then B gives current B and previous A.
   */
  public static void setCurrentActivity(Activity activity)
  {
    LogUtils.logDebug("App", "setCurrentActivity: " + activity);
    if(currentActivity != null && currentActivity != getPreviousActivity() && currentActivity != activity)
    {
      setPriviousActivity(currentActivity);
    }
    currentActivity = activity;
  }

  public static Activity getCurrentActivity()
  {
    return currentActivity;
  }

  public static Activity getPreviousActivity()
  {
    return previousActivity;
  }

  /**
   * Clears the two PrefsStore files and the CMMSAPI preferences with synchronous commit, so the
   * reads that follow in onCreate see empty stores, then resets the XMPP connection.
   */
  public void clearApplicationData()
  {
    SharedPreferences sharedPreferences= AppContext.getContext().getSharedPreferences(PrefsStore.classFileName, 0);
    SharedPreferences.Editor clearSP=sharedPreferences.edit();
    clearSP.clear();
    clearSP.commit();

    sharedPreferences=AppContext.getContext().getSharedPreferences(PrefsStore.fieldFileName,0);
    clearSP=sharedPreferences.edit();
    clearSP.clear();
    clearSP.commit();

    sharedPreferences=context.getSharedPreferences("CMMSAPI",0);
    clearSP=sharedPreferences.edit();
    clearSP.clear();
    clearSP.commit();

    XmppConnection.getInstance().reset();

  }
  
  /**
   * Looks up this process's name in the running-process list by pid, and returns an empty string
   * when it is not listed.
   */
  public static String getAppNameByPID() {

	    ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningAppProcessInfo pi : am.getRunningAppProcesses()) {
	        if (pi.pid == android.os.Process.myPid()) {
	           return pi.processName;
	        }
	    }
	    return "";
  }

  public static int getResponseTimeoutSec()
  {
    return responseTimeoutSec;
  }

  //Override the resource to use the custom one
  @Override
  public Resources getResources(){
    if( customResource == null ){ 
      customResource = new CustomResources(super.getAssets(), super.getResources().getDisplayMetrics(), super.getResources().getConfiguration() );
    }
    return customResource;  
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    LogUtils.logDebug("App", "Configuration changed");
		
    super.onConfigurationChanged(newConfig);
		
    // The language is reapplied only in the process whose pid matches the stored MAIN_PROCESS_ID,
    // so other processes keep their own configuration.
    if(android.os.Process.myPid() == Prefs.getInt(PrefKey.MAIN_PROCESS_ID)) {
      LanguageManager.applyStoredLanguage();
    }
	  LogUtils.logDebug("App", getString(StringIds.configuration_changed_message));
  }

  @Override
  public void onTerminate()
  {
    LogUtils.logDebug("App", "onTerminate");
    stopService(new Intent(context, SipPhoneService.class));
    AudioEngineConnection.stopService();
    CallSessionUtils.stop();
  }
}
