/*
 * Starts and shuts down the logged-in app session and holds the static state shared by the start
 * screens. onCreate sends the user to SplashActivity unless the LoginManager session is ACTIVE;
 * otherwise it marks the app open and logs device details, and subclasses check the finishing flag
 * it sets. Every static shutdown entry point ends in shutdownFull. That method turns off push,
 * XMPP, contacts and audio, then either logs the SIP side out with a LogoutCallback or runs
 * cleanup at once when not logged in. loginXmpp builds the XMPP server list from LoginSettings and
 * starts the XMPP login when the feature flags and sync state allow it.
 */
package com.oblezo.android.pico.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.ixlator.android.cmpnsclient.service.CmpnsAlarmAndLocks;
import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.engine.SipPhoneService;
import com.oblezo.android.engine.xmpp.ActiveChat;
import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.photo.PhotoManager;
import com.oblezo.android.media.AudioEngine;
import com.oblezo.android.media.AudioEngineConnection;
import com.oblezo.android.media.VideoEngine;
import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.IncomingCallActivity;
import com.oblezo.android.pico.PhApp;
import com.oblezo.android.pico.ResIds;
import com.oblezo.android.pico.SplashActivity;
import com.oblezo.android.pico.c2dm.C2dmUtils;
import com.oblezo.android.pico.c2dm.PushData;
import com.oblezo.android.pico.contacts.ContactSync;
import com.oblezo.android.pico.contacts.ContactSyncer;
import com.oblezo.android.pico.contentsharing.MediaUtils;
import com.oblezo.android.pico.settings.SettingState;
import com.oblezo.android.pico.model.XmppServer;
import com.oblezo.android.pico.observers.ContactObserver;
import com.oblezo.android.pico.paltel.AddressBookSync;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.receivers.PhoneDataStateListener;
import com.oblezo.android.pico.language.LanguageFileStore;
import com.oblezo.log.LogUtils;
import com.oblezo.log.device.DeviceInfo;
import com.oblezo.ws.settings.LoginSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BasePicoStart extends BasePicoActivity {

    /**
     * Milliseconds handed to PhoneCommands.setLogoutCallback when LoginSettings gives -1 as the
     * SIP unregister timeout.
     */
    public static int defaultTimeout=3000;
	public static boolean closing = false;
    private static boolean active = false;
    /**
     * False while a SIP logout started by shutdownFull is pending; killIfExited kills the process
     * only when this and pushExited are both true.
     */
    static boolean sipExited=true;
    static boolean pushExited=true;
    /**
     * Monitor that shutdownFull waits on, for at most 2000 ms, after starting a ShutdownTask.
     */
    static final Object waitLock=new Object();

	/**
	 * Listeners told by notifyListeners; PicoStartTab adds its listener on resume and removes it
	 * on pause.
	 */
	private static ArrayList<StartListener> listeners = new ArrayList<StartListener>();

    public boolean callEnabled=true;
    public boolean syncEnabled=true;
    public boolean xmppEnabled=true;
    protected boolean guiInitialized=false;
    protected boolean finishing = false;

    public BasePicoStart() {
    }

    /**
     * Removing first keeps each listener in the list at most once; adding one already present
     * moves it to the end, so it is told last.
     */
    public static void addListener(StartListener listener){
        listeners.remove(listener);
        listeners.add(listener);
    }

    /**
     * Closes without waiting, finishes the current activities and clears the language file store;
     * normalMode decides whether the process is killed when not logged in.
     */
    public static void shutdown(boolean closeSip, boolean normalMode){
        shutdownFull(closeSip, normalMode, false, true, false);
    }

    /**
     * closeSip true turns the push service off and resets the session, while false keeps push
     * enabled and initialises it again. normalMode lets the process be killed here when not logged
     * in. closeActivities goes to cleanup or to the LogoutCallback. closeForEver keeps the
     * language file store filled.
     */
    public static void shutdownFull(boolean closeSip, boolean normalMode, boolean waitForShutdown, boolean closeActivities, boolean closeForEver){
        Prefs.setBoolean(PrefKey.PUSH_SERVICE_ENABLED, !closeSip);
        Prefs.setBoolean(PrefKey.PUSH_MODE_CALL, false);
        PhoneDataStateListener.getInstance().stopListen();
        if (!closeForEver) LanguageFileStore.getInstance().clear();
        disconnectXmpp();
            // Blocks the caller for up to 2000 ms, or less if the monitor is notified or the
            // thread is interrupted; shutdown goes on in every case.
            if(waitForShutdown)
            {
                Thread shutdownTimerThread=new Thread(new ShutdownTask());
                shutdownTimerThread.start();
                synchronized(waitLock){
                    LogUtils.logDebug("BBB", "Before Wait");
                    try
                    {
                        waitLock.wait( 2000 );
                    }
                    catch( InterruptedException e)
                    {
                        LogUtils.logDebug("BBB", "Thread interrupted");
                    }
                    LogUtils.logDebug("BBB", "After Wait");
                }
            }
            // With closeSip false, push stays enabled (set above) and its service is initialised
            // again.
            if (closeSip) LoginManager.resetSession();
            else
                C2dmUtils.initPushService();
            // Read once, it decides both whether to log out and, at the end, whether the process
            // may be killed here.
            boolean loggedIn = PhoneCommands.isLoggedIn();
            try {
                // When logged in, cleanup is left to the LogoutCallback; when not, cleanup runs at
                // once.
                if (loggedIn) {
                    int timeout = defaultTimeout;
                    // Cleared before logout so that killIfExited cannot kill the process until
                    // onLogout sets it back.
                    sipExited=false;
                    // Example: a configured timeout of 5000 replaces the 3000 default, while -1
                    // keeps 3000.
                    if (LoginSettings.getInstance().getSipUnregisterTimeout() != -1)
                        timeout = LoginSettings.getInstance().getSipUnregisterTimeout();

                    LogUtils.logDebug("BasePicoStart", "unregisterTimeout " + timeout);
                    PhoneCommands.setLogoutCallback(timeout, new LogoutCallback(closeActivities, normalMode));

                    // Only when closing SIP are the push register headers added before the logout
                    // request.
                    if (closeSip) C2dmUtils.addRegisterHeaders();
                    PhoneCommands.logout();
                } else
                    cleanup(closeActivities);
            } catch (Throwable e) {
                LogUtils.logErrorException("BasePicoStart", "", e);
            }

            // Guarded separately, so a failure in logout does not keep the audio service running.
            try {
                AudioEngineConnection.stopService();
            }   catch (Throwable e) {
                LogUtils.logErrorException("BasePicoStart", "", e);
            }

            // The contact observer and contact sync are each stopped only when their feature flag
            // is on.
            if (FeatureFlags.isResourceTrue(ResIds.contact_observer_enabled)) {
                ContactObserver observer = ContactObserver.getInstance();
                AppContext.getContext().getContentResolver().unregisterContentObserver(observer);
            }

            if (FeatureFlags.isResourceTrue(ResIds.contact_sync_enabled)){
                ContactSync.getInstance().stop();
            }

		LogUtils.logDebug("BasePicoStart", "close application");
        // Kills the process only when no logout is pending and normalMode is set; with a logged-in
        // SIP side the process stays alive here.
        if (!loggedIn && normalMode) android.os.Process.killProcess(android.os.Process.myPid());

	}

    /**
     * Both status-icon checks only read feature flags: this one reads xmpp_enabled and
     * clearStatusIcon reads xmpp_chat_enabled.
     */
    public static boolean refreshStatusIcon(){
        return FeatureFlags.isResourceTrue(ResIds.xmpp_enabled);
    }

    public static void removeListener(StartListener listener){
        listeners.remove(listener);
    }

	public static void closeApp(boolean closeSip){
        shutdown(closeSip, true);
	}

    public static boolean clearStatusIcon(){
        return FeatureFlags.isResourceTrue(ResIds.xmpp_chat_enabled);
    }

    /**
     * Stores the XMPP account and, when the sync gates below allow, starts the XMPP login with
     * values from LoginSettings and string resources.
     */
    public static void loginXmpp() {
        MediaUtils.configureContentServer(AppContext.getContext());
        XmppService.getInstance().setAccount(LoginSettings.getInstance().getXmppUser(),
                LoginSettings.getInstance().getXmppDomain());
        // kept for the next start (SplashActivity) and the chat notification, which set it again
        Prefs.setString(PrefKey.XMPP_LOCAL_USERNAME, LoginSettings.getXmppUser());
        Prefs.setString(PrefKey.XMPP_DOMAIN, LoginSettings.getXmppDomain());

        // Skipped only in paltel mode with the address book allowed while an AddressBookSync is
        // running.
        if (!FeatureFlags.isResourceTrue(ResIds.paltel_mode) || !Prefs.getBoolean(PrefKey.PALTEL_ALLOW_ADDRESSBOOK)
                || !AddressBookSync.syncInProgress) {
            boolean firstSync = Prefs.getBoolean(PrefKey.FIRST_SYNC_FLAG);
            // && binds tighter than ||: log in when first-sync is off, or when no sync is running
            // and the first sync is done (its flag unset). XMPP must be enabled either way.
            if ((!FeatureFlags.isResourceTrue(ResIds.first_sync_enabled) || !ContactSyncer.syncInProgress && !firstSync)
                    && FeatureFlags.isResourceTrue(ResIds.xmpp_enabled)) {
                // Constructed for the effect of its constructor; the instance is not kept.
                new XmppInitializer();
                // Primary host first, then secondary; a null host is left out, so the list may
                // hold zero, one or two servers.
                List<XmppServer> servers = new ArrayList<XmppServer>();
                if (LoginSettings.getInstance().getXmppHost() != null)
                    servers.add(new XmppServer(LoginSettings.getInstance().getXmppHost(),
                            LoginSettings.getInstance().getXmppPort()));
                if (LoginSettings.getInstance().getXmppSecondaryHost() != null)
                    servers.add(new XmppServer(LoginSettings.getInstance().getXmppSecondaryHost(),
                            LoginSettings.getInstance().getXmppSecondaryPort()));

                XmppService.getInstance().clientName = AppContext.getContext().getString(ResIds.xmpp_client_name);
                XmppService.getInstance().clientVersion = AppContext.getContext().getString(ResIds.xmpp_client_version);
                XmppService.getInstance().clientNode = AppContext.getContext().getString(ResIds.xmpp_client_node);
                XmppService.getInstance().clientResource = AppContext.getContext().getString(ResIds.xmpp_client_resource);

                // Both resources are parsed as integers; a non-numeric value throws
                // NumberFormatException and no login starts.
                int keepAlive = Integer.parseInt(AppContext.getContext().getString(ResIds.xmpp_keep_alive));
                int reconnectDelay = Integer.parseInt(AppContext.getContext().getString(ResIds.xmpp_reconnect_delay));
                // The flag after reconnectDelay is true outside paltel mode.
                XmppService.getInstance().login(AppContext.getContext(), servers,
                        LoginSettings.getInstance().getXmppPassword(), LoginSettings.getInstance().getXmppUser(),
                        LoginSettings.getInstance().getXmppDomain(), LoginSettings.getInstance().getXmppResource(),
                        LoginSettings.getInstance().getXmppServiceName(), keepAlive, reconnectDelay,
                        !FeatureFlags.isResourceTrue(ResIds.paltel_mode), new ActiveChat());
            }
        }
    }

    /**
     * Resets the app to closed: clears the init flags and session, stops services and calls,
     * finishes activities if asked, and cancels notifications. shutdownFull calls it directly when
     * not logged in.
     */
    static void cleanup(boolean closeActivities){
        PhApp.appInit = false;
        PhApp.initialized = false;
        LoginManager.setSessionState(SessionState.CLOSED);
        Prefs.setBoolean(PrefKey.APP_OPEN, false);
        C2dmUtils.appClosed();
        if (PhotoManager.getInstance() != null)
            PhotoManager.getInstance().shutdown();
        // Context.deleteFile removes a file from the app's private storage and returns false when
        // nothing was deleted.
        AppContext.getContext().deleteFile("pico.png");
        PhoneCommands.hangupAll();
        CmpnsAlarmAndLocks.cancelAlarm(AppContext.getContext());
        AppContext.getContext().stopService(new Intent(AppContext.getContext(), SipPhoneService.class));

        // Only the current and previous activities tracked by PhApp are finished; any others on
        // the stack are left alone.
        if (closeActivities){
            Activity active = PhApp.getCurrentActivity();
            Activity prev = PhApp.getPreviousActivity();
            if (active != null) active.finish();
            if (prev != null) prev.finish();
            }

        NotificationUtils.getInstance().cancelLoginStateNotification();
        NotificationUtils.getInstance().cancelMissedCallNotification();
        NotificationUtils.getInstance().cancelCallNotification();
        NotificationUtils.getInstance().cancelUpdateNotification();
        NotificationUtils.getInstance().cancelChatNotification();
        NotificationUtils.getInstance().cancelRatingNotification();

        // The video engine is deinitialised for every setting value except DISABLED.
        int videoEnabled = LoginSettings.getInstance().getVideoSetting();
        SettingState state = SettingState.fromValue(videoEnabled);

        if (state != SettingState.DISABLED) {
            VideoEngine.deinit();
        }
    }
    /**
     * Does nothing when the feature flag turns XMPP off.
     */
    public static void disconnectXmpp() {
        if (FeatureFlags.isResourceTrue(ResIds.xmpp_enabled)) {
            XmppService.getInstance().disconnect();
        }
    }

    /**
     * Keeps SIP and push enabled, finishes activities and leaves the language file store filled.
     */
    public static void forceClose(){
        shutdownFull(false, true, false, true, true);
    }

    public static void stopAndExit(){
        shutdown(false, true);
    }

    /**
     * Turns the push service off and closes SIP without killing the process or finishing
     * activities.
     */
    public static void unregisterPush(){
        shutdownFull(true, false, false, false, false);
    }

    /**
     * Returns true and opens IncomingCallActivity when the stored push call has not expired;
     * otherwise it clears the push flags, shuts down and returns false.
     */
    public static boolean checkIncomingCall(){
        boolean pushStatus = false;
        PushData callInfo =AppPrefs.buildPushCallInfo();
        // Expiry is compared with the current epoch milliseconds, so a call expiring exactly now
        // counts as timed out.
        if (callInfo.getExpiresAt() <= (new Date()).getTime()) {
            Prefs.setBoolean(PrefKey.PUSH_MODE_ACTIVE, false);
            Prefs.setBoolean(PrefKey.PUSH_MODE_CALL, false);
            LogUtils.logDebug("BasePicoStart", "the push incoming call timed out close the app");
            shutdown(false, true);
        }
        else {
            pushStatus = true;
            Intent pushIntent =new Intent(AppContext.getContext(), IncomingCallActivity.class);
            // The caller's number goes into both callee extras.
            pushIntent.putExtra("secondcall", false);
            pushIntent.putExtra("callee", callInfo.getCallerNumber());
            pushIntent.putExtra("callee_number", callInfo.getCallerNumber());
            // Needed because the activity is started from the application context rather than from
            // an activity.
            pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(pushIntent);
        }

        return pushStatus;
    }

    /**
     * Iterates by index and re-reads the size on each pass, so a listener that changes the list
     * does not raise ConcurrentModificationException.
     */
    public static void notifyListeners(){
        if (listeners != null){
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onStartInitGui();
            }
        }
    }

    /** The SIP side logs in: it is running, not closed. */
    public static void onLogin() {
        sipExited = false;
    }

    /** The SIP side logs out: it has closed, for killIfExited. */
    public static void onLogout() {
        sipExited = true;
    }

    // Kills the process once both the push and the SIP side have finished closing
    static void killIfExited() {
        LogUtils.logDebug("BasePicoStart", "exit_push: " + pushExited + ", exit_sip: " + sipExited);
        // Both flags must be true. shutdownFull sets sipExited false before logout, so this does
        // nothing until it is set true again.
        if (pushExited && sipExited) android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Any session that is not ACTIVE goes back to SplashActivity, and finishing tells the
        // subclass to skip its own setup.
        if (LoginManager.getSessionState() != SessionState.ACTIVE){
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            finishing = true;
        }
        else{
            PhApp.setCurrentActivity(this);

            // Created once and kept if onCreate runs again.
            if (handler == null)
                handler = new Handler();

            active = true;
            Prefs.setBoolean(PrefKey.APP_OPEN, true);

            // valueOf throws IllegalArgumentException when the ve_type resource names no VeType
            // constant.
            PhApp.veType = AudioEngine.VeType.valueOf(getString(ResIds.ve_type));
            LogUtils.logInfo("Device","*********************************************************************");
            LogUtils.logInfo("Device", "--->>> PicoStart " + DeviceInfo.getAppVersion(this));
            LogUtils.logInfo("Device", "Device resolution: " + DeviceInfo.getScreenResolution(this));
            LogUtils.logInfo("Device", "Kernel version: " + DeviceInfo.getKernelVersion()
                + ", architecture: " + System.getProperty("os.arch"));
            LogUtils.logInfo("Device", "SDK: " + Build.VERSION.SDK + ", release: "+ Build.VERSION.RELEASE
                + ", device: " + Build.DEVICE);
            LogUtils.logInfo("Device", (DeviceInfo.isRooted() ? "Device is ROOTED" : "Device is not rooted") );
            LogUtils.logInfo("Device", "Brand: " + Build.BRAND + ", model: " + Build.MODEL + ", build: "	+ Build.DISPLAY);
            LogUtils.logInfo("Device", "Tags: " + Build.TAGS);
            LogUtils.logInfo("Device","*******************************************************************");
            LogUtils.logInfo("BasePicoStart", "Vendor: " + getResources().getText(ResIds.vendor_name) + " VE: " + PhApp.veType + " "
                    + (FeatureFlags.isStandalone() ? "(STANDALONE)" : "(CMS)"));
            LogUtils.logInfo("BasePicoStart", "Build Number: " + getString(ResIds.build_number));
            LoginManager.setSessionState(SessionState.ACTIVE);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean keyDown = true;
		// Back moves the task behind others instead of finishing the activity, and the key is
		// reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		} else {
			keyDown = super.onKeyDown(keyCode, event);
		}

		return keyDown;
	}

}
