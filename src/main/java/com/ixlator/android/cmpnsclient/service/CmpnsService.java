/*
 * Android service built on C2DMBaseReceiver that sets up push delivery and relays events to the
 * host app as broadcasts limited to its own package. initService, run from onCreate with the
 * stored configuration or by other callers, saves the configuration. It then either registers with
 * the C2DM cloud (2.2+ mode with a Google account) or creates a local "POP-" registration id and
 * schedules the socket alarm with CPU and Wi-Fi locks. C2DM callbacks store or drop the
 * registration id and broadcast token and message intents. Static helpers wrap CmpnsApi calls and
 * log failures instead of throwing, and shutdown clears the stored state and closes the push
 * connection.
 */
package com.ixlator.android.cmpnsclient.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.ixlator.android.cmpnsclient.CmpnsPreferences;
import com.ixlator.android.cmpnsclient.data.CallDetails;
import com.ixlator.android.cmpnsclient.data.CmpnsApi;
import com.ixlator.android.cmpnsclient.data.LoginResponse;
import com.ixlator.android.cmpnsclient.util.Logger2;
import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class CmpnsService extends C2DMBaseReceiver {
	
	/**
	 * Passed to the C2DMBaseReceiver constructor. It is static, so a value set by initService
	 * affects instances created later, while an instance built earlier keeps the value it saw at
	 * construction.
	 */
	public static String senderId = "";
	
	/**
	 * Created in onCreate. The callbacks and the static helpers that take a service dereference
	 * it, so they rely on onCreate having run.
	 */
	CmpnsPreferences storage;

	/**
	 * Last broadcast connection state, shared process-wide and used to suppress repeated identical
	 * broadcasts.
	 */
	private static ConnectionResult lastState = null;
	private final IBinder binder = new CmpnsApiServiceImpl(this);
	/**
	 * Registered in initService when no Google account exists, and removed by
	 * removeAccountListener on re-init, shutdown and onDestroy.
	 */
	OnAccountsUpdateListener accountListener = new AccountsUpdateListener(this);
	
	public CmpnsService()
	{
		super(senderId);
		Logger2.debug("CmpnsService", "CMPNS version: 1.0.36");
		Logger2.debug("CmpnsService", "--->>> CmpnsService service Ctr ready");
	}
	
	/**
	 * Returns InetAddress.getHostName with any leading '/' stripped. On UnknownHostException it
	 * logs the error and returns the input unchanged.
	 */
	private static String resolveHost(String hostOrIP)
	{
		String resolvedHostName = hostOrIP;
		
		InetAddress inetAddress;
		try 
		{
			inetAddress = InetAddress.getByName(hostOrIP);
			resolvedHostName = inetAddress.getHostName();
			
			if (resolvedHostName.startsWith("/"))
			{
				resolvedHostName = resolvedHostName.substring(1);
			}
			Logger2.info("CmpnsService", "ip before: " + hostOrIP + ", ip after: " + resolvedHostName);
		} 
		catch (UnknownHostException e) 
		{
			Logger2.error("CmpnsService", "Oops", e);
		}
		
		return resolvedHostName;
	}
	
	protected static String buildUrl(String domain, int port)
	{
		StringBuilder url = new StringBuilder();
		url.append(domain);
		url.append(":");
		url.append(port);

		String host = port==443?"https://":"http://";
		host += url.toString();
		
		return host; 
	}
	
	protected static void setLogLevel(int logLevel)
	{
		Logger2.setLogLevel(logLevel);
	}
	
	/**
	 * Compares by reference with lastState, so only a change of ConnectionResult is sent. Send
	 * failures are logged and swallowed.
	 */
	protected static void broadcastState(Context context, ConnectionResult connectionResult)
	{
		// Send an intent only when the state changes
		if ((lastState == null) || (lastState != connectionResult))
		{
			lastState = connectionResult;
			
			Intent intent = new Intent();
			intent.setAction("com.ixlator.android.cmpns.action.PUSH_STATE");
			intent.setPackage(context.getPackageName());
			intent.putExtra("state", connectionResult);
			
			try
			{
				context.sendBroadcast(intent);
			}
			catch (Exception e)
			{
				Logger2.error("CmpnsService", "Oops", e);
			}
		}
	}
	
	protected static void broadcastStart(Context context, String message)
	{
		Logger2.debug("CmpnsService", "startApplicationOnMessage: " + message);
		Intent intent = new Intent();
		intent.setAction("com.ixlator.android.cmpns.action.START");
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", message);
		
		try
		{
			context.sendBroadcast(intent);
		}
		catch (Exception e)
		{
			Logger2.error("CmpnsService", "Oops", e);
		}
	}
	
	/**
	 * The token extra is added only when it is non-null, so a token_loss broadcast carries just
	 * the type.
	 */
	private static void broadcastToken(Context context, String type, String token)
	{
		Logger2.debug("CmpnsService", "#@ ---> token : "+ token);
		
		Intent intent = new Intent();
		intent.setAction("com.ixlator.android.cmpns.action.TOKEN");
		intent.setPackage(context.getPackageName());
		intent.putExtra("type", type);
		if (token != null)
		{
			intent.putExtra("token", token);
		}
		try
		{
			context.sendBroadcast(intent);
		}
		catch (Exception e)
		{
			Logger2.error("CmpnsService", "Oops", e);
		}
	}
	
	protected static void broadcastMissedCalls(Context context, ArrayList missedCalls)
	{
		Intent intent = new Intent();
		intent.setAction("com.ixlator.android.cmpns.action.MISSED_CALL");
		intent.setPackage(context.getPackageName());
		// The ArrayList travels as a Serializable extra under the key "data".
		intent.putExtra("data", missedCalls);
		
		try
		{
			context.sendBroadcast(intent);
		}
		catch (Exception e)
		{
			Logger2.error("CmpnsService", "Oops", e);
		}
	}
	
	/**
	 * Saves the configuration and points CmpnsApi at the first configured address. In
	 * OS_2_1_AND_DOWN mode it also creates a POP- id if none is stored, but unlike initService it
	 * does not broadcast that new id.
	 */
	void applyConfiguration(C2DMServiceConfiguration configuration)
	{
		storage.saveConfiguration(configuration); 
		
		// get(0) throws if the configuration has no addresses.
		String hostName = buildUrl(((CmpnsAddress) configuration.getAddresses().get(0)).host, ((CmpnsAddress) configuration.getAddresses().get(0)).port);
		String mCompanyId = configuration.getUserName();
		String lang =  configuration.getLanguage();
		int majorVersion = configuration.getMajorVersion();
		int minorVersion = configuration.getMinorVersion();
		int patchVersion = configuration.getPatchVersion();
		
		CmpnsApi.init(this, hostName, mCompanyId, lang);
		
		if (configuration.getMode() == AndroidVersion.OS_2_1_AND_DOWN)
		{
			String registrationId = storage.getDeviceRegistrationId();
			if((registrationId == null) || ("".equals(registrationId)))
			{
				Logger2.info("CmpnsService", "socket tls - device registration ID is null");
				String newId = "POP-"+ this.createRegistrationId(configuration.getUserName());
				storage.setDeviceRegistrationId(newId);
			}
		}
	}
	
	/**
	 * Synchronized on the service instance, so overlapping init calls run one after another.
	 */
	synchronized void initService(C2DMServiceConfiguration configuration, boolean force)
	{
		Logger2.setLogLevel(configuration.getLogLevel());
		Logger2.debug("CmpnsService", "init: " + configuration.toString());

		// check whether the init was done with the same process id
		if (!force)
		{
			long newPid = android.os.Process.myPid();
			Logger2.debug("CmpnsService", "old " + storage.getPid() + " ,new " + newPid);
			if (newPid != storage.getPid())
			{
				Logger2.debug("CmpnsService", "c2DMInit new process id");
				storage.setPid(newPid);
			}
			else // init was done before with the same process id
			{
				Logger2.debug("CmpnsService", "c2DMInit same process id");
				return;
			}
		}

		storage.saveConfiguration(configuration);
		// Set before C2DMessaging.register below, which is given this id.
		senderId = configuration.getSenderId();
		
		if (configuration.getMode() == AndroidVersion.OS_2_2_AND_UP)
		{
			// With no Google account, this mode falls back to the same socket path as
			// OS_2_1_AND_DOWN and also watches for accounts being added.
			if (!hasGoogleAccount(this))
			{
				// Register account listener
				removeAccountListener();
				AccountManager.get(this).addOnAccountsUpdatedListener(accountListener, null, false);
				
				String registrationId = storage.getDeviceRegistrationId();
				if((registrationId == null) || ("".equals(registrationId)))
				{
					Logger2.info("CmpnsService", "socket tls - device registration ID is null");
					String newId = "POP-"+this.createRegistrationId(configuration.getUserName());
					storage.setDeviceRegistrationId(newId);
					broadcastToken(this, "token_ready",newId);
				} 
				else 
				{
					Logger2.info("CmpnsService", "Using existing device registration ID: " + registrationId);
				}
				
				// Apply the locks and schedule the alarm
				CmpnsAlarmAndLocks.acquireCpuLock(configuration.getCpuMode(), this);
				CmpnsAlarmAndLocks.acquireWifiLock(configuration.getWifiMode(), this);
				CmpnsAlarmAndLocks.rescheduleAlarm(this, storage, true);
			} 
			else 
			{
				// Reads the cloud id kept under "dm_registration" in the "com.google.android.c2dm"
				// preferences. An empty value triggers a fresh registration.
				String  registrationId = this.getSharedPreferences("com.google.android.c2dm", 0).getString("dm_registration","");
				
				if((registrationId != null) && (!"".equals(registrationId))) 
				{
					Logger2.info("CmpnsService", "Already registered to the C2DM cloud with this ID: "+ registrationId);
				} 
				else 
				{
					Logger2.debug("CmpnsService", "First time registration of this device with the Google Cloud");
					C2DMessaging.register(this, senderId);
				}
				// Only the cloud path calls applyConfiguration, which initialises CmpnsApi.
				applyConfiguration(configuration);
				
			}
		}
		else
		{
			String registrationId = storage.getDeviceRegistrationId();
			if((registrationId == null) || ("".equals(registrationId)))
			{
				Logger2.info("CmpnsService", "socket tls - device registration ID is null");
				String newId = "POP-"+this.createRegistrationId(configuration.getUserName());
				storage.setDeviceRegistrationId(newId);
				broadcastToken(this, "token_ready", newId);
			} 
			else 
			{
				Logger2.info("CmpnsService", "Using existing device registration ID: " + registrationId);
			}

			// Apply the locks and schedule the alarm
			CmpnsAlarmAndLocks.acquireCpuLock(configuration.getCpuMode(), this);
			CmpnsAlarmAndLocks.acquireWifiLock(configuration.getWifiMode(), this);
			CmpnsAlarmAndLocks.rescheduleAlarm(this, storage, true);
		}
	}

	/**
	 * Parses the message, resolves the edgeIp attribute, and reads edgePortKey, callId, user and
	 * password. It then posts a CallEventMessage to the edge URL built from them. Bad JSON or a
	 * missing or non-numeric edgePortKey ends in a logged exception rather than a throw.
	 */
	static void sendCallMessage(CmpnsService service, String message)
	{
		try
		{
			CmpnsMessage cmpnsMessage = new CmpnsMessage(message);
			String edgeHost = resolveHost(cmpnsMessage.getAttribute("edgeIp"));
			String edgePort = cmpnsMessage.getAttribute("edgePortKey");
			CallEventMessage callMessage = new CallEventMessage(cmpnsMessage.getType(), cmpnsMessage.getAttribute("callId"));
			String user = cmpnsMessage.getAttribute("user");
			String password = cmpnsMessage.getAttribute("password");
			service.storage.getConfiguration();
			CmpnsApi.sendValue(callMessage, user, password, buildUrl(edgeHost, Integer.valueOf(edgePort).intValue()));
		}
		catch (Exception e)
		{
			Logger2.error("CmpnsService", "Oops", e);
		}
	}

	static void appClosed(String token, String sipUsername, String domainName)
	{
		try
		{
			CmpnsApi.appClosed(token, sipUsername, domainName);
		}
		catch (Throwable t)
		{
			Logger2.error("CmpnsService", "Cannot perform appClosed Cmpns API", t);
		}
	}
	
	/**
	 * True when AccountManager lists at least one account of type "com.google".
	 */
	public static boolean hasGoogleAccount(Context context) 
	{
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		boolean result = false;
		if(accounts.length > 0) 
		{
			Logger2.info("CmpnsService", "There is account of google");
			result = true;
		}
		else 
		{
			Logger2.info("CmpnsService", "There is not account of google!!!");
			result = false;
		}
		
		return result;
	} 
	
	/**
	 * Returns null when the API call throws, so callers must check for null.
	 */
	public static CallDetails[] getCallDetails(String messageId, String domain)
	{
		CallDetails[] contactDetails = null;
		try 
		{
			contactDetails = CmpnsApi.getCallInfo(messageId, domain);
		} 
		catch (Throwable t) 
		{
			Logger2.error("CmpnsService", "Cannot perform getConfiguration Cmpns API", t);
		}
		return contactDetails;
	}
	

	/**
	 * Returns null if CmpnsApi.login throws.
	 */
	static LoginResponse login(String hostName, String sipUsername, String sipPassword, String domain, 
								String registrationId, String lang, String majorVersion, String minorVersion,
								int port,String voipServerType)
	{
		LoginResponse loginResponse = null;
		try 
		{
			loginResponse = CmpnsApi.login(hostName, sipUsername, sipPassword, domain, registrationId, lang, majorVersion, minorVersion,port,voipServerType);
		} 
		catch (Throwable t) 
		{
			Logger2.error("CmpnsService", "Cannot perform login Cmpns API", t);
		}
		
		return loginResponse;
	}
	
	/**
	 * Concatenates ANDROID_ID (or "??" if it is null), the package name and userName. If an
	 * exception occurs, whatever was built so far is returned; an exception from getString leaves
	 * "?".
	 */
	private String createRegistrationId(String userName) 
	{
		String  deviceId = "?";
		try
		{
			deviceId = android.provider.Settings.Secure
	                .getString(getContentResolver(),
	                        android.provider.Settings.Secure.ANDROID_ID);
			
			if (deviceId == null)
			{
				deviceId = "??";
			}
			deviceId += getPackageName();
			deviceId += userName;
		}
		catch (Exception e)
		{
			Logger2.error("CmpnsService", "cant get android id from the native api, using " + deviceId);
		}
		
		return deviceId;
	}

	final void removeAccountListener() 
	{
		AccountManager manager = AccountManager.get(this);
		manager.removeOnAccountsUpdatedListener(accountListener);
	}

	static void keepAlive(String token, String userName, String domainName)
	{
		try
		{
			CmpnsApi.keepAlive(token, userName, domainName);
		}
		catch (Throwable t)
		{
			Logger2.error("CmpnsService", "Cannot perform keepAlive Cmpns API", t);
		}
	}

	static String getRegistrationId(CmpnsService service)
	{
		return service.storage.getDeviceRegistrationId();
	}

	static C2DMServiceStatus getStatus(CmpnsService service)
	{
		return new C2DMServiceStatus(service.storage.getMode(), service.storage.getStatusUrl());
	}

	/**
	 * Broadcasts EXIT before tearing down. It then wipes the C2DM preferences and storage, clears
	 * the running flag, cancels the alarm, and closes the PushMessageHandler connection if one
	 * exists.
	 */
	static void shutdown(CmpnsService service)
	{
		broadcastState(service, ConnectionResult.EXIT);
		service.removeAccountListener();
		SharedPreferences.Editor editor = service.getSharedPreferences("com.google.android.c2dm", 0).edit();
		editor.clear();
		editor.commit();
		service.storage.clear();
		CmpnsAlarmAndLocks.running = false;
		CmpnsAlarmAndLocks.cancelAlarm(service);
		if (PushMessageHandler.instance != null)
		{
			PushMessageHandler.instance.closeConnection();
		}
	}
	
	@Override
	public final void onError(Context context, String errorId) 
	{
		Logger2.debug("CmpnsService", "--->>> In onError");
	}

	/**
	 * Forwards the "message" extra as a START broadcast. A missing extras bundle or message is
	 * logged and dropped.
	 */
	@Override
	public final void onMessage(Context context, Intent intent) 
	{
		Logger2.debug("CmpnsService", "--->>> In onMessage");
		Bundle extras = intent.getExtras();
		if( extras != null ) 
		{
			String message = extras.getString("message");
			
			if( message == null ) 
			{
				Logger2.error("CmpnsService", "No message in the body");
			} 
			else 
			{
				broadcastStart(context, message);
			}
		} 
		else 
		{
			Logger2.error("CmpnsService", "Nothing in the message?!");
		}
	}

	@Override
	public final void onUnregistered(Context context) 
	{
		Logger2.debug("CmpnsService", "--->>> In onUnregistered");
		// removing the value from the cache
		storage.removeProperty("DEVICE_REGISTRATION_ID");
		broadcastToken(context, "token_loss", null);		
	}

	@Override
	public final void onRegistered(Context context, String deviceRegistrationID) 
	{
		Logger2.debug("CmpnsService", "--->>> In onRegistered, registration ID is " + deviceRegistrationID);
		// The cloud-assigned id goes into the same storage slot used for POP- ids, and is then
		// broadcast as token_ready.
		storage.setDeviceRegistrationId(deviceRegistrationID);
		broadcastToken(context, "token_ready", deviceRegistrationID);
	}
	

	@Override
	public IBinder onBind(Intent intent) 
	{
		return this.binder;
	}
	
	@Override
	public void onCreate() 
	{
		Logger2.debug("CmpnsService", "--->>> In onCreate of CmpnsService");
        
		// Must exist before initService below, which reads and writes it.
		storage = new CmpnsPreferences(this);
		Logger2.debug("CmpnsService", "onCreate service");
		super.onCreate();
		
		C2DMServiceConfiguration configuration = storage.getConfiguration();
		
		if (configuration != null)
		{
			Logger2.debug("CmpnsService", "onCreate set configuration");
			// force is false, so this is skipped if the process already ran init.
			initService(configuration, false);
		}
		else
		{
			Logger2.debug("CmpnsService", "onCreate configuration = null");
		}
    }

	@Override
	public void onDestroy() 
	{
		removeAccountListener();
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) 
	{
		Logger2.info("CmpnsService", "cmpnsService onRebind");
		
	}

	@Override
	public boolean onUnbind(Intent intent) 
	{
		Logger2.info("CmpnsService", "cmpnsService onUnbind");
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
	}
}
