package com.oblezo.android.pico.peerless;

import com.oblezo.log.LogUtils;

/**
 * The login of a device-bound account: the server knows the account by the device id. Each step
 * runs one task and reports to the listener; login(deviceId) runs all steps at once, silently.
 */
public final class AutoLoginHandler {

    private static AutoLoginHandler instance;
    private PeerlessTaskType taskType;
    /** The device id that the account is found by. */
    String userName;
    String pushToken;
    AutoLoginListener listener;
    /** Set while a silent login runs, so that another one does not start. */
    boolean silentLoginInProgress;

    private AutoLoginHandler() {
    }

    public static synchronized AutoLoginHandler getInstance() {
        if (instance == null) {
            instance = new AutoLoginHandler();
        }
        return instance;
    }

    public final void setListener(AutoLoginListener loginListener) {
        listener = loginListener;
    }

    private void start(PeerlessTaskType type) {
        taskType = type;
        LogUtils.logDebug("PeerlessLoginHandler", "PeerlessTaskType: " + taskType);
    }

    public final void retrieveStrings() {
        start(PeerlessTaskType.RETRIEVE_STRINGS);
        new LanguageResourceTask(this, (byte) 0).execute();
    }

    public final void getUserCredentials(String deviceId) {
        start(PeerlessTaskType.GET_USER_CREDANTIALS);
        userName = deviceId;
        new GetUserCredentialsTask(this, (byte) 0).execute();
    }

    public final void login() {
        start(PeerlessTaskType.LOGIN);
        new LoginTask(this, (byte) 0).execute();
    }

    public final void updatePushToken(String token) {
        start(PeerlessTaskType.UPDATE_PUSH_TOKEN);
        pushToken = token;
        new UpdatePushTokenTask(this, (byte) 0).execute();
    }

    /** The language file, the credentials and the login in one background pass. */
    public final void login(String deviceId) {
        if (silentLoginInProgress) {
            return;
        }
        start(PeerlessTaskType.LOGIN);
        userName = deviceId;
        new SilentLoginTask(this, (byte) 0).execute();
    }
}
