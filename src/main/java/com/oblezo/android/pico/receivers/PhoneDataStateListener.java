/*
 * Watches the mobile data connection through a single listener bound to the system
 * TelephonyManager. getInstance creates the listener and caches the TelephonyManager in a static
 * field, so it must run before any other static method. startListen and stopListen register and
 * unregister the listener. Each data-state change notifies the event bus and refreshes the
 * login-state notification.
 */
package com.oblezo.android.pico.receivers;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.log.LogUtils;

public final class PhoneDataStateListener extends PhoneStateListener
{

    private static TelephonyManager telephonyManager;
    private static PhoneDataStateListener instance = null;
    /**
     * Guards against registering twice. stopListen clears it and unregisters even when the
     * listener was not registered.
     */
    private boolean listening;

    private PhoneDataStateListener()
    {
        listening = false;
    }

    public static PhoneDataStateListener getInstance()
    {
        if(instance == null)
        {
            instance = new PhoneDataStateListener();
            telephonyManager = (TelephonyManager)AppContext.getInstance().getSystemService("phone");
        }
        return instance;
    }
    
    public static boolean isNetworkTypeSupported()
    {
        // Each network-type code listed below returns false; every other code, 0 included, returns
        // true.
        int type = telephonyManager.getNetworkType();
        switch(type)
        {
        default:
            return true;

        case 3:
        case 5:
        case 6:
        case 8:
        case 9:
        case 10:
        case 12:
        case 14:
        case 15:
        case 13:
            return false;
        }
    }

    /**
     * True while the mobile data connection is up; getInstance must have run first.
     */
    public static boolean isDataActive()
    {
        return telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED;
    }

    public final void startListen()
    {
        if(listening)
        {
            return;
        } else
        {
            listening = true;
            LogUtils.logDebug("MVPhoneDataStateListener", "startListen");
            // Mask 64 is the data-connection-state event, which drives
            // onDataConnectionStateChanged. Mask 0 in stopListen removes all events.
            telephonyManager.listen(this, 64);
            return;
        }
    }

    public final void stopListen()
    {
        listening = false;
        LogUtils.logDebug("MVPhoneDataStateListener", "stopListen");
        telephonyManager.listen(this, 0);
    }

    public final void onDataConnectionStateChanged(int state)
    {
        super.onDataConnectionStateChanged(state);
            
        EventBus.notifyDataChanged();
        NotificationUtils.getInstance();
        NotificationUtils.showLoginStateNotification(PhoneCommands.isLoggedIn());
    }
    
}
