/*
 * Reacts to two broadcasts: connectivity changes and a silent-login action. A connectivity change
 * matters only while the login session is ACTIVE. A connected network hands off to
 * ConnectivityService under a wake lock. A lost network refreshes location when that policy is on,
 * hangs up calls unless handover is allowed, clears the transport and reports login state 0. The
 * silent-login action starts the automatic login with the device id, but only when the PEERLESS
 * signed-in flag is stored.
 */
package com.oblezo.android.pico.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.infra.intentservice.WakefulIntentService;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.intentservice.ConnectivityService;
import com.oblezo.android.pico.login.BaseCmmsLoginActivity;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.login.SessionState;
import com.oblezo.android.pico.peerless.AutoLoginHandler;
import com.oblezo.android.pico.policy.ACLocationManagerWrapper;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;
import com.oblezo.ws.settings.LoginSettings;

public class EventsReceiver extends BroadcastReceiver
{

	public EventsReceiver()
    {
    }

    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();        
        LogUtils.logDebug("MVReceiver", s);
        if(s.equals("android.net.conn.CONNECTIVITY_CHANGE"))
        {
            LogUtils.logDebug("MVReceiver", (new StringBuilder("LoginManager.getSessionState() = ")).append(LoginManager.getSessionState()).toString());
            if(LoginManager.getSessionState() == SessionState.ACTIVE)
            {
                // The broadcast's NetworkInfo extra describes the network that changed, and its
                // isConnected result decides which of the two branches runs.
                NetworkInfo networkinfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
                LogUtils.logDebug("MVReceiver", (new StringBuilder("Internet is connected: ")).append(networkinfo.isConnected()).toString());
                if(networkinfo.isConnected())
                {
                    LogUtils.logDebug("MVReceiver", "connection changed and catched");
                    // The wake lock is taken before the service start so the device can stay awake
                    // until the service runs.
                    WakefulIntentService.acquireWakeLock(context);
                    context.startService(new Intent(context, ConnectivityService.class));
                } else
                {
                    if(FeatureFlags.isResourceTrue(StringIds.locationPolicy))
                        ACLocationManagerWrapper.getInstance().refreshLocation();
                    LoginSettings.getInstance();
                    // With call handover enabled, calls in progress are left up; otherwise all of
                    // them are hung up before the transport is cleared.
                    if(!LoginSettings.isCallHandoverEnabled())
                        PhoneCommands.hangupAll();
                        
                    try
                    {
                        // All-null arguments clear the transport, as the log line states. A
                        // failure here is only logged, and the login state is still reported
                        // afterwards.
                        PhoneCommands.initTransport(null, null, null, null);
                        LogUtils.logDebug("MVReceiver", "setNet null");
                    }
                    catch(Exception e)
                    {
                        LogUtils.logError("MVReceiver", "setNet error: e");
                    }
                    PhoneCommands.handleLoginState(0);
                }
            }
        } else if(s.equals("com.action.watchdog.ixlator.silent_login"))
        {
            if(Prefs.getBoolean(PrefKey.PEERLESS_SIGNED_IN))
            {
                LogUtils.logDebug("MVReceiver", "Silent login event");
                // The CMMS dialog is shown before the login call, the same order the boot receiver
                // uses.
                BaseCmmsLoginActivity.showCmmsDialog(context, true);
                AutoLoginHandler.getInstance().login(FeatureFlags.getDeviceId(context));
            } else
            {
                LogUtils.logDebug("MVReceiver", "Silent login event failed - client not logged in");
            }
            
        }

    }
    
}
