/*
 * Runs on a wakeful background service and branches on the action that C2dmReciver forwarded. A
 * START intent carries a push message that must pass a chain of gates before
 * CmpnsMessageHandler.startPushCall runs: it must parse, the app-open and push-service preferences
 * must allow it, no handler may claim it, the phone must be idle, the app must be enabled and
 * there must be no unexpired push mode. TOKEN intents store or clear the token under
 * DEVICE_REGISTRATION_ID, and PUSH_STATE intents refresh the push-state notification. The branches
 * share state only through Prefs keys.
 */
package com.oblezo.android.pico.c2dm;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixlator.android.cmpnsclient.service.CmpnsMessage;
import com.ixlator.android.cmpnsclient.service.ConnectionResult;
import com.oblezo.android.infra.intentservice.WakefulIntentService;
import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.ResIds;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

import java.util.Date;

public class C2dmIntentService extends WakefulIntentService {

    public C2dmIntentService() {
        super("C2dmIntentService");
    }

    /**
     * Each gate in the START branch returns early, so a push call starts only when every earlier
     * check passes; unknown actions are only logged.
     */
    @Override
	public final void doWakefulWork(Intent intent) {
    	LogUtils.logDebug(TAG, "doWakefulWork + intent " + intent);

        LogUtils.logDebug(TAG, "---> In onNewIntent");
		String action = intent.getAction();
		
		if (action.equals("com.ixlator.android.cmpns.action.START")) {
            LogUtils.logDebug(TAG, "START_ACTION action");
            
            final String message = intent.getStringExtra("message");
            // A null result means the message extra could not be parsed, and handling stops.
            final CmpnsMessage cmpnsMessage = CmpnsMessageHandler.parseMessage(message);
            if (cmpnsMessage == null) {
            	LogUtils.logDebug(TAG, "cmpnsMessage is null");
            	return;
            }

    		final boolean useMessageWhenOpen = FeatureFlags.isResourceTrue(ResIds.useMessageWhenAppOpen);
    		
            final boolean appOpen = Prefs.getBoolean(PrefKey.APP_OPEN);
            // With the app open the message is dispatched with true first; if
            // useMessageWhenAppOpen is false, handling ends here whatever that dispatch returned.
            if (appOpen) {
                if (!CmpnsMessageHandler.dispatchMessage(cmpnsMessage, true, intent)) {
                	LogUtils.logDebug(TAG, "dont do anything in xmpp push");
                }

            	if (!useMessageWhenOpen) {
	            	LogUtils.logDebug(TAG, "app is open don't use the message");
	                return;
            	}
            }
            
            // An open app always passes here, since the block above has already returned unless
            // useMessageWhenOpen is true; so this only stops a closed app whose
            // PUSH_SERVICE_ENABLED preference is off.
            if (!((!appOpen && Prefs.getBoolean(PrefKey.PUSH_SERVICE_ENABLED)) || (appOpen && useMessageWhenOpen))) {
            	//push service is disabled don't allow only xmpp push messages,
            	//but do allow in case the application is open
            	LogUtils.logDebug(TAG, "push service disabled don't use the message");
                return;
            }

            // True means a handler took the message and no push call is needed; with the app open
            // this is a second dispatch of the same message, now with false.
            if (!CmpnsMessageHandler.dispatchMessage(cmpnsMessage, false, intent)) {
            	LogUtils.logDebug(TAG, "dont do anything in xmpp push");
            }
            else {
            	return;
            }
            
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // Any state but idle (ringing or off-hook) means a regular phone call is in progress.
            int callState = telephonyManager.getCallState();
            if (callState != TelephonyManager.CALL_STATE_IDLE) {
            	//GSM call is active ignore push call
            	LogUtils.logDebug(TAG, "GSM call is active ignore push call");
            	return;
            }
            if (!Prefs.getBoolean(PrefKey.ENABLE_APPLICATION_ON_MODE_CHANGE)) {
            	//clinet is in disable mode ignore push call
            	LogUtils.logDebug(TAG, "the clinet is in disabled mode ignore push call");
            	return;
            }
            // Push mode blocks a new call only while its stored expiry lies ahead of now in
            // milliseconds: expiresAt 5000 ms ahead drops the message, while a past expiresAt
            // clears both push-mode flags and lets the call start.
            if (Prefs.getBoolean(PrefKey.PUSH_MODE_ACTIVE)) {
            	final PushData pushCallInfo = AppPrefs.buildPushCallInfo();
            	final long currentTime = new Date().getTime();
            	if (pushCallInfo.getExpiresAt() > currentTime) {
	            	LogUtils.logDebug(TAG, "already in a push mode");
	            	return;
            	}
            	else {
            		Prefs.setBoolean(PrefKey.PUSH_MODE_ACTIVE, false);
            		Prefs.setBoolean(PrefKey.PUSH_MODE_CALL, false);
            	}
            }
            
            CmpnsMessageHandler.startPushCall(intent, cmpnsMessage);
		} else if (action.equals("com.ixlator.android.cmpns.action.TOKEN")) {
	        LogUtils.logDebug(TAG, "TOKEN_ACTION action");
	        String type = intent.getStringExtra("type");
	        if (type == null) {
	            LogUtils.logError(TAG, "No type?!");
	            return;
	        }
	        
            // The token is stored even when sendToken returns early under its feature flag;
            // initPushService and the SIP header builders in C2dmUtils read it back later.
            if (type.equals("token_ready")) {
                // Got the token: send it to the push client and store it
                String token = intent.getStringExtra("token");
                if (token == null) {
                    LogUtils.logError(TAG, "No token?");
                    return;
                }

                C2dmUtils.sendToken(token);
                LogUtils.logDebug(TAG, "token: " + token);
                Prefs.setString(PrefKey.DEVICE_REGISTRATION_ID, token);
            }
            else if (type.equals("token_loss")) {
            	// Lost the token
            	String token = null;
            	LogUtils.logDebug(TAG, "token: " + token);
            	// With no stored token, C2dmUtils.getPushToken derives a replacement from the
            	// username on its next call.
            	Prefs.setString(PrefKey.DEVICE_REGISTRATION_ID, null);
            }
            else if (type.equals("token_error")) {
            	String token = null;
            	LogUtils.logDebug(TAG, "token error: " + token);
            	token = intent.getStringExtra("token");
            	Prefs.setString(PrefKey.DEVICE_REGISTRATION_ID, null);
            }
        }
		else if (action.equals("com.ixlator.android.cmpns.action.PUSH_STATE")) {
			final ConnectionResult connectionResult = (ConnectionResult)intent.getSerializableExtra("state");
			// The notification is refreshed for every state before the switch below.
			NotificationUtils.getInstance().showPushStateNotification(connectionResult);
			LogUtils.logDebug(TAG, "push state: " + connectionResult.toString());
			
            // Only EXIT gets extra handling, which removes the push notification.
            switch (connectionResult) {
            	case EXIT:
            		// cancel the push notification if exists
            		NotificationUtils.getInstance().cancelPushNotification();
            		break;
            }
        }
		else {
			LogUtils.logDebug(TAG, "no action");
        }
    }

    private static final String TAG = "C2dmIntentService";
}
