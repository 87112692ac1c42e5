package com.oblezo.android.pico.login;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.cache.LoginCache;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.genericlogin.LoginMode;
import com.oblezo.android.pico.model.DeviceCredentials;
import com.oblezo.android.pico.policy.CallDecision;
import com.oblezo.android.pico.policy.CallPolicy;
import com.oblezo.android.pico.policy.WhiteList;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.android.pico.settings.SettingState;
import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.message.SipUriBuilder;
import com.oblezo.tls.TransportType;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;
import com.oblezo.ws.settings.LoginSettings;

/**
 * Holds the state of the login: the latest login result and the call policy built from it, the
 * session state, how the session was logged in, and the device's account.
 */
public final class LoginManager {

    /** Set once a login result is applied; its call policy decides how numbers are dialed. */
    public static LoginManager instance;

    public static LoginMode loginMode = LoginMode.UNCONFIGURED;

    /** The numbers that are left to the native dialer, from the applied login result. */
    public static WhiteList numberFilter;

    private static BCombinedLoginResultWrapper loginResult;
    private static SessionState sessionState = SessionState.CLOSED;
    private static DeviceCredentials credentials;

    private final CallPolicy callPolicy;

    private LoginManager(BCombinedLoginResultWrapper result) {
        callPolicy = new CallPolicy(result);
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public static BCombinedLoginResultWrapper getLoginResult() {
        return loginResult;
    }

    public static void setLoginResult(BCombinedLoginResultWrapper result) {
        loginResult = result;
    }

    /**
     * Makes the result the session's: it is kept for the settings that read it, and the call
     * policy and the native-dialer list are built from it; its video and STUN settings are the ones
     * that the app's start and the settings screen read.
     */
    public static void applyLoginResult(BCombinedLoginResultWrapper result) {
        setLoginResult(result);
        instance = new LoginManager(result);
        numberFilter = result.getCc() == null ? null : new WhiteList(result.getCc().getOml());
        // the server's video and STUN settings, which the settings rows and the start read
        Prefs.setTypedEnum(TypedPrefKey.VIDEO_SETTING, SettingState.fromValue(LoginSettings.getVideoSetting()));
        Prefs.setTypedEnum(TypedPrefKey.STUN_SETTING, SettingState.fromValue(LoginSettings.getStunSetting()));
        LogUtils.logDebug("LoginManager", "login result applied, mode " + loginMode);
        EventBus.postLoginStateChanged();
    }

    public final void getCallPolicy(String number, CallDecision decision) {
        callPolicy.applyPolicy(number, decision);
    }

    public static SessionState getSessionState() {
        return sessionState;
    }

    public static void setSessionState(SessionState state) {
        sessionState = state;
    }

    public static DeviceCredentials getCredentials() {
        return credentials;
    }

    public static void setCredentials(DeviceCredentials deviceCredentials) {
        credentials = deviceCredentials;
    }

    public static boolean hasToken() {
        return credentials != null;
    }

    public static boolean isLoggedIn() {
        return loginResult != null;
    }

    /**
     * Applies the login result that LoginCache kept from the last login.
     *
     * @return whether there was one
     */
    public static boolean restoreSession() {
        BCombinedLoginResultWrapper cached = new LoginCache(null).load();
        if (cached == null) {
            return false;
        }
        applyLoginResult(cached);
        return true;
    }

    /** Drops the session's login result; the next start logs in again. */
    public static void resetSession() {
        loginResult = null;
        instance = null;
        numberFilter = null;
        sessionState = SessionState.CLOSED;
    }

    /** Configures the phone engine with the device's SIP account; the incoming host may carry its port (host:port). */
    public static void updateAccount() {
        if (credentials == null) {
            LogUtils.logWarn("LoginManager", "no account to configure");
            return;
        }
        configureAccount(credentials.getIncomingHost(), credentials.getUsername(), credentials.getPassword(),
                credentials.getTransport());
    }

    /** Configures the phone engine's SIP account on the incoming host, which may carry its port (host:port). */
    public static void configureAccount(String incomingHost, String username, String password, TransportType transport) {
        SipUriBuilder incoming = new SipUriBuilder("sip:" + incomingHost);
        PhoneCommands.configureAccount("sip", incoming.getHost(), username, username, password, transport,
                incoming.hasPort() ? Integer.toString(incoming.getPort()) : null, 0);
    }

    /** Registers the phone engine with the configured account. */
    public static void startLogin() {
        PhoneCommands.loginDefault();
    }

    /** A push call came in while the app is open: the engine logs in to receive it. */
    public static void onPushCallReceived() {
        loginMode = LoginMode.PUSH;
        startLogin();
    }
}
