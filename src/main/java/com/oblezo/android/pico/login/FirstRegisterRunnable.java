/*
 * Does the first-registration work when a login state change is posted to the tab's handler, and
 * then updates the tab's GUI. The tab's syncEnabled flag gates the registration part. When logged
 * in, that part sets up push messaging, missed-call sync and a one-time CSM event. When SIP is not
 * configured, it opens the account screen. The GUI part runs on every call, whether or not the
 * flag was set.
 */
package com.oblezo.android.pico.login;

import android.content.Intent;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.AccountActivity;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.c2dm.C2dmUtils;
import com.oblezo.android.pico.csm.CsmNotifier;
import com.ixlator.android.cmpnsclient.service.MissedCallSync;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;
import com.oblezo.ws.settings.LoginSettings;

final class FirstRegisterRunnable implements Runnable {

  final LoginStateListener  listener;

  FirstRegisterRunnable (LoginStateListener loginStateListener) {
    this.listener = loginStateListener;
  }

  @Override
  public final void run () {
    if (listener.tab.syncEnabled) {

      // The flag is cleared before any work, so a second posted runnable skips straight to the GUI
      // part below.
      listener.tab.syncEnabled = false;

      if (PhoneCommands.isLoggedIn()) {
        LogUtils.logDebug("BasePicoStart", "first register");

        if (C2dmUtils.isPushTokenSupported()) {
          LogUtils.logDebug("BasePicoStart", "c2dm mode enable");
          C2dmUtils.init(AppContext.get());
        }

        if (FeatureFlags.isResourceTrue(StringIds.missedCallNotifications)) {
          String msisdn = LoginManager.getCredentials().getMsisdn();
          LoginSettings loginSettings = LoginSettings.getInstance();
          int minMissedCallDurationGap = loginSettings.getMinMissedCallDurationGap();

          MissedCallSync.setCPMSParameters(AppContext.get(), msisdn, minMissedCallDurationGap);
          MissedCallSync.startSyncThread(AppContext.get());
        }

        // The pref is set false before the event is sent. The event with code 0 and the user's
        // display name therefore goes out only while the pref still reads true.
        if (Prefs.getBoolean(PrefKey.FIRST_CSM_CONNECTION)) {
          Prefs.setBoolean(PrefKey.FIRST_CSM_CONNECTION, false);
          LoginSettings loginSettings = LoginSettings.getInstance();
          CsmNotifier.sendEvent(0, loginSettings.getUserDisplayName());
        }
      }

      // The account screen opens only when SIP is unconfigured, account setup is enabled and
      // credentials exist.
      if (!AppPrefs.isSipConfigured()) {
        if (FeatureFlags.isAccountSetupEnabled()) {
          if (LoginManager.getCredentials() != null) {
            // sip not already configured
            if (FeatureFlags.isAccountSetupEnabled() && !AppPrefs.isSipConfigured()) {
              Intent accountIntent = new Intent(AppContext.get(),
                  AccountActivity.class);

              // Start with FLAG_ACTIVITY_NEW_TASK because
              // app context is being used to start the activity.
              accountIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

              AppContext.get().startActivity(accountIntent);
            }
          }
        }
      }
    }

    // Before the GUI exists, start listeners are notified. Afterwards, only the tab's info bar is
    // refreshed.
    if (!listener.tab.guiInitialized) {
      LogUtils.logDebug("PicoStartTab", "gui not initialized");
      BasePicoStart.notifyListeners();
    }
    else {
      LogUtils.logDebug("PicoStartTab", "gui already initialized");
      listener.tab.refreshInfoBar();
    }
  }
}
