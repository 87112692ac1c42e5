/*
 * Decides which screen the app opens with. onCreate records the process id. While the session is
 * closed, it shows the splash layout and runs SplashDelayTask; otherwise it calls startAppFlow at
 * once. startAppFlow starts the phone service and language setup, then branches. An active push
 * call restores the session and returns. A logged-in state opens the main screen or loads a
 * bundled login result. Otherwise the login_required flag chooses between a silent session
 * restore, full login, country selection or an alternate login. loadLoginFromRaw reads a JSON
 * login result from a raw resource and installs it as the current login.
 */
package com.oblezo.android.pico;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;

import com.oblezo.android.engine.SipPhoneService;
import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.media.AudioEngineConnection;
import com.oblezo.android.pico.gcm.GcmRegistrar;
import com.oblezo.android.pico.genericlogin.GenericLoginHelper;
import com.oblezo.android.pico.genericlogin.LoginMode;
import com.oblezo.android.pico.genericlogin.LoginType;
import com.oblezo.android.pico.genericlogin.bezeq.BezeqLogin;
import com.oblezo.android.pico.language.LanguageManager;
import com.oblezo.android.pico.login.BaseCmmsLoginActivity;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.login.SessionState;
import com.oblezo.android.pico.login.UPCCountrySelection;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.cache.LoginCache;
import com.oblezo.log.LogUtils;
import com.oblezo.ws.settings.ApiVersion;
import com.oblezo.ws.settings.LanguageResourceClient;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class SplashActivity extends Activity
{
  final void startAppFlow()
  {
    LogUtils.logDebug("SplashActivity", "start main service");
    startService(new Intent(this, SipPhoneService.class));
    AppContext.init(AppContext.get(), FeatureFlags.isResourceTrue(StringIds.app_context_option));
    LanguageManager.getInstance();
    // If the stored language cannot be applied, the session is forced closed, which can send a
    // login_required build to the full login screen below.
    if (!LanguageManager.applyStoredLanguage())
      LoginManager.setSessionState(SessionState.CLOSED);
    LanguageManager.getInstance().updateLanguage();
    String str1 = getIntent().getStringExtra("first_activity_to_display");
    // The extra overwrites the pref on every launch; a missing or empty value sets it to null
    // instead of keeping the earlier value.
    if ((str1 != null) && (!str1.equals("")))
      Prefs.setString(PrefKey.FIRST_ACTIVITY_TO_DISPLAY, str1);
    else
      Prefs.setString(PrefKey.FIRST_ACTIVITY_TO_DISPLAY, null);
    if (FeatureFlags.isResourceTrue(StringIds.cmms_login_enabled))
      BaseCmmsLoginActivity.showCmmsDialog(this, true);
    // The SDK is initialised only when a non-empty app id resource is configured.
    if (!getString(StringIds.facebook_app_id).equals(""))
      com.facebook.FacebookSdk.sdkInitialize(AppContext.get());
    // In push mode the session is restored without the setup below, and the activity finishes
    // before any login screen or notification handling.
    if (Prefs.getBoolean(PrefKey.PUSH_MODE_ACTIVE))
    {
      LogUtils.logDebug("SplashActivity", "during push call don't run full inisilaize");
      LoginManager.setSessionState(SessionState.ACTIVE);
      // Audio start failures are logged and swallowed, so the push path still reaches
      // checkIncomingCall.
      try
      {
        AudioEngineConnection.startAudioService();
      }
      catch (Throwable localThrowable)
      {
        LogUtils.logErrorException("SplashActivity", "Can't start the audio engine !!!", localThrowable);
      }
      LoginManager.loginMode = LoginMode.PUSH;
      LoginManager.restoreSession();
      PhApp.reinitPhoneThread(AppContext.get());
      PicoStartTab.checkIncomingCall();
      finish();
      return;
    }
    // From here on no push call is in progress, so both flags are reset.
    Prefs.setBoolean(PrefKey.PUSH_MODE_CALL, false);
    Prefs.setBoolean(PrefKey.SYNC_FLAG, false);
    // When isLoggedIn holds, the GCM and XMPP setup below is skipped and the method returns inside
    // this block.
    if (FeatureFlags.isLoggedIn())
    {
      String str2 = getIntent().getStringExtra("NOTIFICATION_MESSAGE");
      if (str2 != null)
      {
        Intent localIntent = new Intent(this, FeatureFlags.getMainGuiClass());
        if (str2 != null)
          localIntent.putExtra("NOTIFICATION_MESSAGE", str2);
        startActivity(localIntent);
        finish();
      }
      else
      {
        // With no notification message, the login result is taken from the bundled raw resource.
        loadLoginFromRaw();
      }
      return;
    }
    if (FeatureFlags.isResourceTrue(StringIds.gcm_enabled))
    {
      GcmRegistrar.getInstance();
      GcmRegistrar.register(getString(StringIds.gcm_sender_id));
    }
    if (FeatureFlags.isResourceTrue(StringIds.xmpp_enabled))
      XmppService.getInstance().setAccount(Prefs.getString(PrefKey.XMPP_LOCAL_USERNAME), Prefs.getString(PrefKey.XMPP_DOMAIN));
    String str3 = getIntent().getStringExtra("NOTIFICATION_MESSAGE");
    if (FeatureFlags.isResourceTrue(StringIds.login_required))
    {
      LogUtils.logDebug("Prefs", "isAfterPushCall: " + Prefs.getBoolean(PrefKey.AFTER_PUSH_CALL_MODE));
      // After a push call the stored session is reused silently and after-push mode is switched
      // off, so the next launch takes one of the other branches.
      if (Prefs.getBoolean(PrefKey.AFTER_PUSH_CALL_MODE))
      {
        LoginManager.restoreSession();
        LoginManager.loginMode = LoginMode.SILENT;
        LoginManager.setSessionState(SessionState.ACTIVE);
        LogUtils.logDebug("SplashActivity", "start after push call login");
        AppPrefs.disableAfterPushCallMode();
        startActivity(new Intent(this, FeatureFlags.getMainGuiClass()));
      }
      else if ((LoginManager.getSessionState() == SessionState.CLOSED) && (str3 == null))
      {
        // Country selection comes before login when the login type is the client type and no
        // domain is stored yet.
        if ((Prefs.getString(PrefKey.UPC_DOMAIN) == null) && (GenericLoginHelper.getLoginType() == LoginType.UPC_CLIENT))
        {
          LogUtils.logDebug("SplashActivity", "start Country selection activity");
          startActivity(new Intent(this, UPCCountrySelection.class));
        }
        else
        {
          LogUtils.logDebug("SplashActivity", "start full login");
          Intent localIntent2 = new Intent(this, GenericLoginHelper.getLoginActivityClass());
          localIntent2.addFlags(67108864);
          localIntent2.addFlags(32768);
          localIntent2.addFlags(268435456);
          startActivity(localIntent2);
        }
      }
      else
      {
        // restoreSession runs first. If it fails and the alternate login is enabled, the splash
        // layout is shown and the method returns before finish, so the activity stays open while
        // that login is pending.
        if ((!LoginManager.restoreSession()) && (FeatureFlags.isResourceTrue(StringIds.bezeq_login_enabled)))
        {
          setContentView(LayoutIds2.splash);
          BezeqLogin.login(this, new SplashBezeqCallback(this));
          return;
        }
        LoginManager.loginMode = LoginMode.SILENT;
        LoginManager.setSessionState(SessionState.ACTIVE);
        LogUtils.logDebug("SplashActivity", "start silent login");
        Intent localIntent1 = new Intent(this, FeatureFlags.getMainGuiClass());
        if (str3 != null)
          localIntent1.putExtra("NOTIFICATION_MESSAGE", str3);
        startActivity(localIntent1);
      }
      // Every login_required sub-branch ends here except the early return above.
      finish();
    }
    else
    {
      // When login is not required, the session is marked active and the main screen opens
      // directly.
      LoginManager.setSessionState(SessionState.ACTIVE);
      LogUtils.logDebug("SplashActivity", "start first activity");
      startActivity(new Intent(this, FeatureFlags.getMainGuiClass()));
      finish();
    }
  }

  private void loadLoginFromRaw()
  {
    // The wrapper is null when reading or parsing fails, and that null is still saved to the cache
    // and set as the login result.
    LoginCache localLoginCache = new LoginCache(null);
    BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(getResources().openRawResource(RawIds.login_result)));
    StringBuilder localStringBuilder = new StringBuilder();
    BCombinedLoginResultWrapper localBCombinedLoginResultWrapper;
    try
    {
      // Lines are joined with no separator, which JSON parsing accepts because line breaks only
      // ever appear as whitespace between tokens.
      while (true)
      {
        String str = localBufferedReader.readLine();
        if (str == null)
          break;
        localStringBuilder.append(str);
      }
      JSONObject localJSONObject = new JSONObject(localStringBuilder.toString());
      localBCombinedLoginResultWrapper = new BCombinedLoginResultWrapper(localJSONObject);
    }
    catch (Exception localException)
    {
      LogUtils.logDebug("SplashActivity", "oops: " + localException.toString());
      localBCombinedLoginResultWrapper = null;
    }
    finally
    {
      // A close failure is logged on its own and does not change the parse outcome.
      try
      {
        localBufferedReader.close();
      }
      catch (Exception localCloseException)
      {
        LogUtils.logDebug("SplashActivity", "close failed: " + localCloseException.toString());
      }
    }
    localLoginCache.save(localBCombinedLoginResultWrapper);
    LoginManager.setLoginResult(localBCombinedLoginResultWrapper);
    LoginManager.loginMode = LoginMode.SILENT;
    // The API version is set before the session goes active and the main screen starts.
    LanguageResourceClient.setApiVersion(ApiVersion.version7);
    LoginManager.setSessionState(SessionState.ACTIVE);
    startActivity(new Intent(this, FeatureFlags.getMainGuiClass()));
    finish();
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    int i = android.os.Process.myPid();
    Prefs.setInt(PrefKey.MAIN_PROCESS_ID, i);
    // Permits every operation on the main thread, where the preference writes and the raw resource
    // read in this class run.
    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    LogUtils.logDebug("SplashActivity", "onCreate begin");
    if (LoginManager.getSessionState() == SessionState.CLOSED)
    {
      // The splash layout is skipped only for a signed-in user with the PEERLESS login type; the
      // delay task runs for every closed session.
      if ((GenericLoginHelper.getLoginType() != LoginType.PEERLESS) || (!Prefs.getBoolean(PrefKey.PEERLESS_SIGNED_IN)))
        setContentView(LayoutIds2.splash);
      new SplashDelayTask(this).execute();
      return;
    }
    startAppFlow();
  }
}
