/*
 * Intercepts outgoing calls so they can be placed through the app's VoIP engine instead of the
 * native dialer. isInterceptionAllowed combines a CMS feature flag or a local user setting with a
 * check on connection type and operator code. setInterceptEnabled uses that check to enable or
 * disable the interception activities, and onReceive runs it on every outgoing-call broadcast.
 * When the app takes a call over, onReceive cancels the native call with setResultData(null) and
 * then dials through VoIP, asks the user or shows a popup. Calls it leaves alone continue
 * natively.
 */
package com.oblezo.android.pico.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.intentservice.WakefulIntentService;
import com.oblezo.android.pico.CallInterceptionActivity;
import com.oblezo.android.pico.CallVideoInterceptionActivity;
import com.oblezo.android.pico.DialogId;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.PhApp;
import com.oblezo.android.pico.PopUpActivity;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.dial.DialHelper;
import com.oblezo.android.pico.intentservice.DialerService;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.CallInterceptMode;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;
import com.oblezo.log.config.ConfigHelper;
import com.oblezo.ws.settings.LoginSettings;

public class OutCallReceiver extends BroadcastReceiver
{
	  /**
	   * Enabling needs both the requested flag and a passing isInterceptionAllowed check, while a
	   * false flag always disables. The method is synchronized so two toggles cannot interleave
	   * their component updates.
	   */
	  public static synchronized void setInterceptEnabled(boolean flag)
	    {
	        if(!flag || !isInterceptionAllowed(AppContext.getInstance()))
	            flag = false;
	        PackageManager packagemanager = AppContext.getInstance().getPackageManager();
	        int i;
	        // 1 and 2 are PackageManager's enabled and disabled component states.
	        if(flag)
	            i = 1;
	        else
	            i = 2;
	        packagemanager.setComponentEnabledSetting(new ComponentName(AppContext.getInstance(), CallInterceptionActivity.class), i, 1);
	        LoginSettings.getInstance();
	        String s = LoginSettings.getRemoteSipAccountServer();
	        // The video interception activity is switched to the same state only when a remote SIP
	        // account server is configured; otherwise its state is left as it was.
	        if(s != null && !s.equals(""))
	            packagemanager.setComponentEnabledSetting(new ComponentName(AppContext.getInstance(), CallVideoInterceptionActivity.class), i, 1);
	    }
    
    /**
     * Returns true only when both gates pass. Gate one: the CMS callInterception resource is true,
     * or the local change preference is on and the user chose ENABLED_BY_USER. Gate two: the
     * device is connected, its network type equals the configured one (a configured value of 2
     * accepts any type), and the operator code starts with the configured prefix.
     */
    public static boolean isInterceptionAllowed(Context context) {
    	boolean allowed = false;
    	
    	//Calculate CC&LOC properties
    	boolean allowedCcLoc = false;
    	boolean isPrefLocal = Prefs.getBoolean(PrefKey.ENABLE_CALL_INTERECPTION_CHANGE);
    	if (isPrefLocal) {
    		boolean isPrefOn = AppPrefs.getCallInterception() == CallInterceptMode.ENABLED_BY_USER ? true : false;
    		if (!isPrefOn) {
    			allowedCcLoc = false;
    		} else {
    			allowedCcLoc = true;
    		}
    	} 
    	if (!(FeatureFlags.isResourceTrue(StringIds.callInterception)) && !allowedCcLoc) {
			LogUtils.logDebug(
					"CatchCall", "call interception is failed on CMS and local flags");
    	} else {
    		String neededNetworkTypeStr = context.getString(StringIds.interceptionNetworkType);
    		// The interceptionNetworkType resource must hold a decimal integer, or parseInt throws
    		// NumberFormatException.
    		int neededNetworkType = Integer.parseInt(neededNetworkTypeStr);
			
			ConnectivityManager conManager = (ConnectivityManager) 
					AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		
			//Calculate CC&LOC properties, network type
			boolean networkOk = false;
			if (ConfigHelper.isConnected(conManager) && (ConfigHelper.getNetworkType(conManager) == neededNetworkType || neededNetworkType == 2)) {
				String operatorCode = ConfigHelper.getOperatorCode(context);
				String prefix = context.getString(StringIds.interceptionOperatorPrefix);
				// The prefix match ignores case: with prefix "123", an operator code "12345"
				// passes and "45612" fails.
				if (operatorCode.toLowerCase().startsWith(prefix.toLowerCase())) {
					networkOk = true;
				}
			}
    	
			if (!networkOk) {
				LogUtils.logDebug(
						"CatchCall", "call interception is failed on checkNetworkParams");
			} else {
				allowed = true;
			}
    	}

    	return allowed;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
    	LogUtils.logDebug("CatchCall", "phonenumber = " + phoneNumber);
    	boolean isInterceptionAllowed = isInterceptionAllowed(context);
    	// Numbers in the login filter are never intercepted. The filter is consulted only when
    	// interception is allowed at all.
    	boolean isWhitelisyedNumber = (isInterceptionAllowed && LoginManager.numberFilter != null 
    			&& LoginManager.numberFilter.containsEntry(phoneNumber)) ? true : false;
       	
    	if (isInterceptionAllowed == false || isWhitelisyedNumber) {
    		return;
    	} else {
    		String action = intent.getAction();
    		LogUtils.logDebug("CatchCall", "---> onReceive action: " + action);
    		// FORCE_NEXT_CALL_TO_GSM works as a one-shot toggle between two NEW_OUTGOING_CALL
    		// broadcasts.
    		boolean ignoreNextCall = Prefs.getBoolean(PrefKey.FORCE_NEXT_CALL_TO_GSM);
    		LogUtils.logDebug("CatchCall", "ignore current call:  " + ignoreNextCall);

    		if(action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
    			if (ignoreNextCall) {
    				Prefs.setBoolean(PrefKey.FORCE_NEXT_CALL_TO_GSM, false);
    				return;
    			} else if (Build.VERSION.SDK_INT >= 16) {
    				LogUtils.logDebug("CatchCall", "callGSMBroadcast");
    				Prefs.setBoolean(PrefKey.FORCE_NEXT_CALL_TO_GSM, true);
    				Intent nativeIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
    				nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				setResultData(null);
    				context.startActivity(nativeIntent);
    			}
    		} 
    				
    		if(action.equals("com.android.intent.outgoingcall")) 	 
    		{

    			LogUtils.logDebug("CatchCall", "checkCallInterceptionOption");

    			// Outgoing handling is on when the app-open flag is stored or a LoginManager
    			// instance exists. Otherwise the call is cancelled and the app-closed popup is
    			// shown.
    			boolean outgoingOn = Prefs.getBoolean(PrefKey.APP_OPEN) || LoginManager.getInstance() != null;
    			if (outgoingOn) {
    				
	                // Without SIP registration the broadcast is left untouched, so the call
	                // continues on the native dialer.
	                if(!PhoneCommands.isLoggedIn())
	                {
	                    LogUtils.logDebug("CatchCall", (new StringBuilder("outgoing call: ")).append(phoneNumber).append(" (NO PROXY REGISTRATION)").toString());
	                } else
	                {
	                    intent.getBooleanExtra("remote.call", false);
	                    LoginSettings.getInstance();
	                    String domain = LoginSettings.getRemoteSipAccountServer();
	                    // With no remote SIP account server, the app decides the route itself.
	                    // With one configured, DialHelper dials the number and the native call is
	                    // not cancelled.
	                    if(domain == null || domain.equals(""))
	                    {
	                        
	                        if(PhoneCommands.hasActiveSession())
	                        {
	                            setResultData(null);
	                            LogUtils.logDebug("CatchCall", (new StringBuilder("outgoing call: ")).append(phoneNumber).append(" (DURING A CALL)").toString());
	                        } else
	                        if(phoneNumber.length() < 2)
	                        {
	                            // A number shorter than two characters, such as "5", is cancelled
	                            // and not dialed.
	                            setResultData(null);
	                            LogUtils.logDebug("CatchCall", (new StringBuilder("outgoing call: ")).append(phoneNumber).append(" (NO PHONE NUMBER)").toString());
	                        } else
	                        {
	                            LogUtils.logDebug("CatchCall", (new StringBuilder("outgoing call: ")).append(phoneNumber).append(" (CATCH!)").toString());
	                            // When askGsmOrVoip is on, the user picks the route in a popup
	                            // that receives the number. Otherwise the number is stored in a
	                            // static field and DialerService is started under a wake lock.
	                            if(FeatureFlags.isResourceTrue(StringIds.askGsmOrVoip))
	                            {
	                                setResultData(null);
	                                Intent intent1 = new Intent(context, PopUpActivity.class);
	                                intent1.addFlags(0x10000000);
	                                intent1.putExtra("popup_option", DialogId.DIALOG_ASK_GSM_OR_VOIP);
	                                intent1.putExtra("phone_number", phoneNumber);
	                                context.startActivity(intent1);
	                            } else
	                            {
	                            	PhApp.natvieCallPhoneNumber = phoneNumber;
	                                // setResultData is wrapped so that a failure to cancel the
	                                // native call is only logged and the VoIP dial still starts.
	                                try
	                                {
	                                    setResultData(null);
	                                }
	                                catch(Exception e)
	                                {
	                                    LogUtils.logError("CatchCall", "error returning value for the bradcast");
	                                }
	                                WakefulIntentService.acquireWakeLock(context);
	                                context.startService(new Intent(context, DialerService.class));
	                            }
	                        }
	                    } else
	                    {
	                    	DialHelper.dial(phoneNumber);
	                    }
	                }
	            } else
	            {
	                LogUtils.logDebug("CatchCall", "outgoing call: outgoing call is disabled");
	                setResultData(null);
	                // The popup is started only when the application context instance exists.
	                if(AppContext.getInstance() != null)
	                {
	                    Intent intent2 = new Intent(context, PopUpActivity.class);
	                    intent2.addFlags(0x10000000);
	                    intent2.putExtra("popup_option", DialogId.DIALOG_APP_CLOSED);
	                    context.startActivity(intent2);
	                }
	            }
    			
    		}
   	
          return;
    	}
    	
    	
    }

    
}
