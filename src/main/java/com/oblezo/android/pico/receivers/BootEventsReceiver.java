/*
 * Handles the boot-completed broadcast and decides whether the app comes back up after a device
 * restart. For the PEERLESS login type with a stored signed-in flag, it restores the session and
 * then either runs a fresh automatic login or restarts the SIP phone service, depending on how
 * long ago the last login was. For other login types it closes the app when no uuid is stored.
 * Otherwise it clears the app-open flag and then launches the splash screen or closes the app,
 * according to the auto-startup preference.
 */
package com.oblezo.android.pico.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblezo.android.engine.SipPhoneService;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.SplashActivity;
import com.oblezo.android.pico.genericlogin.GenericLoginHelper;
import com.oblezo.android.pico.genericlogin.LoginType;
import com.oblezo.android.pico.login.BaseCmmsLoginActivity;
import com.oblezo.android.pico.login.BasePicoStart;
import com.oblezo.android.pico.login.SessionState;
import com.oblezo.android.pico.peerless.AutoLoginHandler;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;
import com.oblezo.ws.settings.LoginSettings;

public class BootEventsReceiver extends BroadcastReceiver
{
	
    public BootEventsReceiver()
    {
    }

    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        LogUtils.logDebug("Receiver", s);
        // Every other action is only logged.
        if(s.equals("android.intent.action.BOOT_COMPLETED"))
        {
            if(GenericLoginHelper.getLoginType() == LoginType.PEERLESS)
            {
                if(Prefs.getBoolean(PrefKey.PEERLESS_SIGNED_IN))
                {
                    com.oblezo.android.pico.login.LoginManager.restoreSession();
                    
                    LoginSettings.getInstance();
                    // Minutes since the last stored login are compared with this configured
                    // interval. Integer division truncates, so 119,999 ms since the last login
                    // counts as 1 minute.
                    int loginInterval = LoginSettings.getLoginBootInterval();
                    long lastLogin = Prefs.getLong(PrefKey.PEERLESS_LAST_TIME_LOGIN);
                    long currentTimeMillis = System.currentTimeMillis();
                    long currentIntervalMinutes = (currentTimeMillis-lastLogin)/1000/60 ;
                    LogUtils.logDebug("Receiver", (new StringBuilder("PEERLESS boot login. interval: ")).append(loginInterval).append(", currentInterval: ").append(currentIntervalMinutes).toString());
                    
                    BaseCmmsLoginActivity.showCmmsDialog(context, true);
                    // The test is strictly greater: with an interval of 60, a gap of 61 minutes
                    // starts a new login, while exactly 60 falls through to the service check.
                    if (currentIntervalMinutes > loginInterval)
                    {
                        LogUtils.logDebug("Receiver", "PEERLESS boot start");
                        AutoLoginHandler.getInstance().login(FeatureFlags.getDeviceId(context));
                    }
                    else if(!SipPhoneService.running)
                    {
                        // When the interval has not run out and the phone service is down, the
                        // session is marked CRUSHED and the service is started again, instead of
                        // logging in anew.
                        com.oblezo.android.pico.login.LoginManager.setSessionState(SessionState.CRUSHED);
                        AppContext.getInstance().startService(new Intent(AppContext.getInstance(), com.oblezo.android.engine.SipPhoneService.class));
                    }
                    
                }
            } else if(Prefs.getString(PrefKey.SP_UUID_KEY).equals(""))
            
            {
            	LogUtils.logDebug("Receiver", "no uuid in the system");
            	LogUtils.logDebug("Receiver", "stop pico app after boot");
                BasePicoStart.forceClose();
                return;
            }
            // Reached by PEERLESS after its own branch, where this test is false, and by other
            // login types that have a non-empty uuid.
            if(GenericLoginHelper.getLoginType() != LoginType.PEERLESS)
            {
                Prefs.setBoolean(PrefKey.APP_OPEN, false);
                if(Prefs.getBoolean(PrefKey.AUTO_STARTUP_MODE))
                {
                    LogUtils.logDebug("Receiver", "starting pico app after boot");
                    Intent intent2 = new Intent(context, SplashActivity.class);
                    // 0x10000000 is FLAG_ACTIVITY_NEW_TASK, which starting an activity from a
                    // receiver's context requires.
                    intent2.addFlags(0x10000000);
                    context.startActivity(intent2);
                    return;
                } else
                {
                    LogUtils.logDebug("Receiver", "stop pico app after boot");
                    BasePicoStart.forceClose();
                }
            }
        }
        
    }
}
