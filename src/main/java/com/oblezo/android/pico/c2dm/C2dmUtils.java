/*
 * Static helpers that drive the push client service and the SIP REGISTER headers. init starts the
 * client services once and records appContext, which initPushService and
 * createServiceConfiguration need, so init must run first. initPushService builds a
 * C2DMServiceConfiguration from resources and login settings, hands it to the service and then
 * calls sendToken with any stored token; a successful login starts the keep-alive timer. The
 * header methods edit the REGISTER header list of the PhoneCommands account according to the
 * scenario type. State shared across calls lives in static fields: the context, the current
 * configuration, the timer and two once-only flags.
 */
package com.oblezo.android.pico.c2dm;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;

import com.ixlator.android.cmpnsclient.data.LoginResponse;
import com.ixlator.android.cmpnsclient.service.C2DMServiceConfiguration;
import com.ixlator.android.cmpnsclient.service.CmpnsAddress;
import com.ixlator.android.cmpnsclient.service.CmpnsApi;
import com.ixlator.android.cmpnsclient.service.CmpnsServiceManager;
import com.ixlator.android.cmpnsclient.service.LockAction;
import com.ixlator.android.cmpnsclient.service.LockMode;
import com.ixlator.android.cmpnsclient.service.MissedCallSync;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.RawIds;
import com.oblezo.android.pico.ResIds;
import com.oblezo.android.pico.model.DeviceCredentials;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.sip.stack.message.SipHeader;
import com.oblezo.log.LogUtils;
import com.oblezo.log.device.DeviceInfo;
import com.oblezo.registration.Account2;
import com.oblezo.ws.settings.LanguageResourceClient;
import com.oblezo.ws.settings.LoginSettings;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;
import com.oblezo.android.engine.PhoneCommands;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class C2dmUtils {

    /**
     * Null until init runs; createServiceConfiguration dereferences it.
     */
    static Context appContext;
    /**
     * Set before any work and never reset here, so init does its work once per process.
     */
    private static boolean initialized = false;
    /**
     * Created by the first successful login in sendToken and cleared only by stopKeepAliveTimer.
     */
    private static Timer keepAliveTimer;
    /**
     * Makes sendTokenToCms send once per process; it stays false if the send throws, so a later
     * call retries.
     */
    private static boolean tokenSentToCms = false;
    
    /**
     * Replaced on each createServiceConfiguration call and read by initPushService.
     */
    static C2DMServiceConfiguration serviceConfig;

    public static void syncMissedCalls() {
    	// The UMS id and the minimum missed-call gap from login settings are stored in
    	// MissedCallSync before the check, which needs them.
    	String umsId = LoginManager.getCredentials().getUmsId();
    	int syncPeriod = LoginSettings.getInstance().getMinMissedCallDurationGap();
    	MissedCallSync.setCPMSParameters(AppContext.get(), umsId, syncPeriod);
    	MissedCallSync.checkMissedCallSync(AppContext.get());
    }

    public static void init(Context context) {
    	if (!initialized) {
    		initialized = true;
    		LogUtils.logDebug(TAG, "---> onCreate");
    		appContext = context;
    		// While either push-mode flag is set the services are not started, and initialized is
    		// already true, so later init calls will not start them either.
    		if (!Prefs.getBoolean(PrefKey.PUSH_MODE_ACTIVE) && !Prefs.getBoolean(PrefKey.PUSH_MODE_CALL)) {
    			CmpnsServiceManager.startCmpnsServices(appContext);
    			new Thread(new ServiceStartTask()).start();
    		}
    	}
    }

    public static void initPushService() {
		// Nothing happens until CmpnsServiceManager has a service; with one, the configuration is
		// built, applied and followed by the stored token.
		if (CmpnsServiceManager.getService() != null) {
	    	C2dmUtils.createServiceConfiguration(appContext.getString(ResIds.pushUid),
	    			Prefs.getString(PrefKey.UPC_USERNAME),
	    			appContext.getString(ResIds.pushTransport));

	        try {
				CmpnsApi s = CmpnsServiceManager.getService();
				if (s != null) {
					s.setConfiguration(C2dmUtils.serviceConfig);
				}
			}
	        catch (RemoteException e) {
				// A RemoteException is only logged, and the token step below still runs.
				LogUtils.logErrorException(TAG, "Unable to init the service!", e);
			}
	    	
	    	String token = Prefs.getString(PrefKey.DEVICE_REGISTRATION_ID);
	    	if (token != null) {
				sendToken(token);
	    	}
    	}
    }
    
	static void createServiceConfiguration(String uid, String password, String transport) {
		LogUtils.logInfo(TAG, "Start C2DM service");
		
		String senderId = appContext.getString(ResIds.pushSenderId);
		
        // Addresses go in a fixed order: primary first, secondary second. The secondary is added
        // only when the login result has both an ip and a port attribute; for example, an ip with
        // no port gives just the primary, or an empty list if there is no primary.
        List<CmpnsAddress> addresses = new ArrayList<CmpnsAddress>();
        CmpnsAddress appPcsAddress = LoginSettings.getInstance().getPcsPrimaryAddress();
        if( appPcsAddress != null ) {
        	addresses.add(appPcsAddress);
        }

        String secondaryPcsIP = null;
        String secondaryPcsPort = null;
        LoginSettings.getInstance();
        BCombinedLoginResultWrapper combinedLoginResult = LoginManager.getLoginResult();
        if( combinedLoginResult != null ) {
            secondaryPcsIP = combinedLoginResult.getAttribute( "com.upc.pcs.secondary.ip" );
            secondaryPcsPort = combinedLoginResult.getAttribute( "com.upc.pcs.secondary.port" );
        }
        CmpnsAddress secondaryIp = null;
        if( secondaryPcsIP != null && secondaryPcsPort != null ) {
            secondaryIp = new CmpnsAddress(secondaryPcsIP, secondaryPcsPort);
        }
        if (secondaryIp != null) {
        	addresses.add(secondaryIp);
        }
        
		final int clientId = DeviceInfo.getIntValue(appContext, 0);
		final int deviceLockMode = DeviceInfo.getIntValue(appContext, 1);
		final int autoDeclineReason = DeviceInfo.getIntValue(appContext, 2);
		final int certificate = RawIds.cmpns_certificate;
		final String deviceLockModeStr = LockMode.UNLOCK.toString();
		final String deviceLockActionStr = LockAction.UNLOCK.toString();

		final boolean sendQualityMetrics = LoginSettings.getInstance().isSendQualityMetrics();
		long androidPushKeepAlivePeroid = 60L;

		serviceConfig = new C2DMServiceConfiguration("en", clientId, deviceLockMode, autoDeclineReason, uid, password, addresses, appContext.getString(ResIds.cmpns_certificate_password), certificate, senderId, 
				deviceLockModeStr, deviceLockActionStr, androidPushKeepAlivePeroid, 
				15, 3, false,
				sendQualityMetrics);
	}

	public static void sendToken(String token) {
		// The pushScenarioType resource is read here as a boolean flag; when it is false no login
		// happens.
		if (!FeatureFlags.isResourceTrue(ResIds.pushScenarioType)) {
            LogUtils.logDebug(TAG, "sendToken not the correct scenario type ");
			return;
		}

		LogUtils.logDebug(TAG, "Setting token \"" + token + "\" on the Push server (this is only temporary for development)");

		try {
			CmpnsApi s = CmpnsServiceManager.getService();
			if (s != null) {
				DeviceCredentials dc = LoginManager.getCredentials();
				String deviceName = AppContext.get().getString(ResIds.deviceName);
				String devicePlatfromVersion = android.os.Build.VERSION.RELEASE;
				
				LogUtils.logDebug(TAG, "login params " + deviceName + devicePlatfromVersion + token + dc.getUmsId() + dc.getEmail() + dc.getCustomerId() + dc.getShortCustomerId() + dc.getShortExtensionId() + dc.getIncomingHost());
				
				LoginResponse loginResponse = s.login(deviceName,
										devicePlatfromVersion,
										token,
										dc.getUmsId(),
										dc.getDeviceId(),
										dc.getEmail(),
										dc.getCustomerId(),
										dc.getShortCustomerId(),
										dc.getShortExtensionId(),
										dc.getIncomingHost());
				
				// The interval arrives in seconds: 300 becomes 300000 ms, so the first keep-alive
				// runs 300000 ms after login and then every 300000 ms. Only the first successful
				// login creates the timer, so later logins do not change a running schedule.
				// Intervals above 2147483 seconds overflow the int product.
				if (loginResponse != null && loginResponse.isSuccessful()) {
					final int keepAliveTimerInterval = loginResponse.getKeepAliveInterval();
					LogUtils.logDebug(TAG, "keep alive timer set every " + keepAliveTimerInterval + "sec");
					final int keepAliveTimerIntervalInMillis = keepAliveTimerInterval * 1000;
					if (keepAliveTimer == null) {
						keepAliveTimer = new Timer();
						final KeepAliveTimerTask task = new KeepAliveTimerTask(keepAliveTimerIntervalInMillis);
						keepAliveTimer.schedule(task, keepAliveTimerIntervalInMillis, keepAliveTimerIntervalInMillis);
					}
				}
			}
		}
		catch (Throwable e) {
			LogUtils.logErrorException(TAG, "Oops", e);
		}
	}
	
	private static void sendTokenToCms(String token, String appName) {
		if (!tokenSentToCms) {
			LogUtils.logDebug(TAG, "send push token to CMS 2: " + token);
			LanguageResourceClient.sendPushToken(token, appName);
			tokenSentToCms = true;
		}
	}

	/**
	 * The same resource is compared as text here: only the value "2" adds the pushCallPrefix
	 * string, so token "abc" becomes that prefix followed by "abc".
	 */
	public static String addPrefixToPushCall(String token) {
		final String scenarioType = AppContext.get().getString(ResIds.pushScenarioType);
		
		if (!"2".equals(scenarioType)) {
            LogUtils.logDebug(TAG, "addPrefixToPushCall - not the correct scenario type");
			return token;
		}

		token = AppContext.get().getString(ResIds.pushCallPrefix) + token;
		return token;
	}

	public static void addSignoutHeaders() {
		// Requires both the pushTokenSupported flag and a primary PCS address, and also an
		// initialized PhoneCommands.
		if (!isPushTokenSupported()) return;

		if (PhoneCommands.isInitialized()) {
			Account2 account = PhoneCommands.getAccount(); 
			
			List<SipHeader> headers = new ArrayList<SipHeader>();
			final String appName = AppContext.get().getPackageName();
			
            String apnsToken = Prefs.getString(PrefKey.DEVICE_REGISTRATION_ID);
            
            // This falls back the same way as getPushToken: a stored token wins; otherwise one is
            // derived from the username and persisted so later calls reuse it; with no username
            // the header carries an empty string.
            if (apnsToken == null) {
            	LogUtils.logDebug(TAG, "checking scenario 2 token on os 2.1 and under");
            	String extension = Prefs.getString(PrefKey.UPC_USERNAME);
            	if (extension != null) {
                    apnsToken = "POP-" + buildUniqueId(extension);
            	}

            	if (apnsToken != null) {
            		Prefs.setString(PrefKey.DEVICE_REGISTRATION_ID, apnsToken);
            	} 
            }
            
            if (apnsToken == null) {
            	apnsToken = "";
            }
            
			LogUtils.logDebug(TAG, "send push token to CMS: " + apnsToken);
			
			headers.add(new SipHeader("X-Apns-Token", apnsToken));
			headers.add(new SipHeader("X-App-Name", appName));
			headers.add(new SipHeader("X-Unique-Id-Token", Prefs.getString(PrefKey.SP_UUID_KEY)));

			headers.add(new SipHeader("X-Device-MVPNS-Signout", "*"));

			account.setHeaders("REGISTER", headers);
		}
	}	
	
	public static void removeSignoutHeader() {
		// Rebuilds the REGISTER list without X-Device-MVPNS-Signout and keeps every other header,
		// including ones with a null name. If there is no REGISTER entry nothing is set, and any
		// exception, such as a failed cast, is only printed.
		if (PhoneCommands.isInitialized()) {
			Account2 account = PhoneCommands.getAccount(); 

			try {
				Map headers_ = account.getHeaders(); 

				List<SipHeader> headers = (List<SipHeader>) headers_.get("REGISTER");
				List<SipHeader> temp = new ArrayList<SipHeader>();
				if (headers != null) {
					for (SipHeader sipHeader : headers) {
						if (sipHeader.getName() != null) {
							if (sipHeader.getName().equals("X-Device-MVPNS-Signout")) continue;
						}
						temp.add(sipHeader);
					}
				
					account.setHeaders("REGISTER", temp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void addRegisterHeaders() {
		if (!isPushTokenSupported()) return;

		if (PhoneCommands.isInitialized()) {
			Account2 account = PhoneCommands.getAccount(); 
			
        	List<SipHeader> headers = new ArrayList<SipHeader>();
        	// Integer.valueOf throws NumberFormatException on a non-numeric resource, and nothing
        	// here catches it.
        	final int pushType =  Integer.valueOf(AppContext.get().getString(ResIds.pushScenarioType));
        	final String appName = AppContext.get().getPackageName();
        	
        	final boolean isMiniPalyFon = LoginSettings.getInstance().isTokenOnlyScenario();

        	int sCAType;
        	// The token-only scenario forces case 3; otherwise the resource value picks the case.
        	// For example, "2" without token-only selects case 2. Values other than 1, 2 and 3
        	// match no case and change nothing.
        	if (isMiniPalyFon) {
        		sCAType = 3;
        	}
        	else {
        		sCAType = pushType;
        	}
        	
			switch (sCAType) {
			case 1:
				// adding the needed header to the register 
				LogUtils.logDebug(TAG, "adding the headers for scenario 1");

				headers.add(new SipHeader("X-Device-OS-Version", android.os.Build.VERSION.RELEASE));
				account.setHeaders("REGISTER", headers);
				break;
				
			case 2:
	            LogUtils.logDebug(TAG, "adding the headers for scenario 2");
	            
	            String apnsToken = getPushToken(); 
	            
	            sendTokenToCms(apnsToken, appName);

				headers.add(new SipHeader("X-Apns-Token", apnsToken));
				headers.add(new SipHeader("X-App-Name", appName));
				
				headers.add(new SipHeader("X-Unique-Id-Token", Prefs.getString(PrefKey.SP_UUID_KEY)));

				final String lockMode = AppContext.get().getString(ResIds.pushUid);
				// The pushUid resource decides the OS version header: OS_2_1_AND_DOWN sends a
				// fixed "2.1", anything else the device's release string.
				if (lockMode.equals("OS_2_1_AND_DOWN")) {
	                LogUtils.logDebug(TAG, "adding the headers for scenario 2 os 2.1 and under");
				
					headers.add(new SipHeader("X-Device-OS-Version", "2.1"));
				}
				else {
	                LogUtils.logDebug(TAG, "adding the headers for scenario 2 os 2.2 and above");
					
					headers.add(new SipHeader("X-Device-OS-Version", android.os.Build.VERSION.RELEASE));
				}
				
				account.setHeaders("REGISTER", headers);
				break;
				
			// Case 3 calls setHeaders with nothing, and sendTokenToCms sends the token only on its
			// first call in the process.
			case 3:
				// only the push token is sent, no extra header is added
	            apnsToken = getPushToken(); 
	            sendTokenToCms(apnsToken, appName);
				break;
			}
		}
	}

	public static boolean isPushTokenSupported() {		
		final boolean isPushTokenSupported = FeatureFlags.isResourceTrue(ResIds.pushTokenSupported);
	    final CmpnsAddress appPcsAddress = LoginSettings.getInstance().getPcsPrimaryAddress();
		return isPushTokenSupported && (appPcsAddress != null);
	}

	public static void appClosed() {
		// Nothing is sent while push mode or a push call is active, or when the scenario flag is
		// off; otherwise AppClosedNotifier runs on its own thread.
		if (Prefs.getBoolean(PrefKey.PUSH_MODE_ACTIVE) || Prefs.getBoolean(PrefKey.PUSH_MODE_CALL)) return;
		if (!FeatureFlags.isResourceTrue(ResIds.pushScenarioType)) {
            LogUtils.logDebug(TAG, "appClosed - not the correct scenario type");
			return;
		}

		new Thread(new AppClosedNotifier()).start();
	}

	/**
	 * Sending keep alive request to the CMS
	 */
	public static void sendKeepAlive() {
		if (!FeatureFlags.isResourceTrue(ResIds.pushScenarioType)) {
            LogUtils.logDebug(TAG, "sendKeepAlive - not the correct scenario type");
			return;
		}

		// The keep-alive runs on a new thread each time, so the caller does not wait for it.
		new Thread(new KeepAliveSender()).start();
	}
	
	public static void logoff() {
		// Failures are only logged, so stopPushService goes on to stop the services even when
		// logoff fails.
		try {
			final CmpnsApi s = CmpnsServiceManager.getService();
			if (s != null) {
				s.logoff();
			}
		} catch (Exception e) {
			LogUtils.logErrorException(TAG, "Unable to properly logoff the service", e);
		}
	}

	/**
	 * This does not cancel the keep-alive timer; stopKeepAliveTimer does that.
	 */
	public static void stopPushService() {
		LogUtils.logDebug(TAG, "Stopping the C2DM service");
		logoff();
		CmpnsServiceManager.stopCmpnsServices(AppContext.get());
		NotificationUtils.getInstance().cancelPushNotification();
	}

	public static void stopKeepAliveTimer() {
		// Clearing the field lets the next successful sendToken login create a fresh timer.
		if (keepAliveTimer != null) {
			keepAliveTimer.cancel();
			keepAliveTimer.purge();
			keepAliveTimer = null;
		}
	}

	private static String buildUniqueId(String extension) {
		// Returns "?" if reading ANDROID_ID throws; otherwise ANDROID_ID, package name and
		// extension joined in that order.
		String token = "?";
		try {
			token = Settings.Secure.getString(AppContext.get().getContentResolver(), Settings.Secure.ANDROID_ID) +  
						AppContext.get().getPackageName() + 
						extension;
			
			if (token == null) {
				token = "??";
			}
		} catch (Exception e) {
			LogUtils.logError(TAG, "cant get android id from the native api, using " + token);
		}
		
		return token;
	}

	/**
	 * A stored token wins; otherwise one is derived from UPC_USERNAME and persisted. With no
	 * username the result is an empty string, never null.
	 */
	private static String getPushToken() {
		String apnsToken = Prefs.getString(PrefKey.DEVICE_REGISTRATION_ID);
		if (apnsToken == null) {
			String extension = Prefs.getString(PrefKey.UPC_USERNAME);
			if (extension != null) {
				apnsToken = "POP-" + buildUniqueId(extension);
			}

			if (apnsToken != null) {
				Prefs.setString(PrefKey.DEVICE_REGISTRATION_ID, apnsToken);
			}
		}

		if (apnsToken == null) {
			apnsToken = "";
		}
		return apnsToken;
	}

	private final static String TAG = "C2dmUtils";
}
