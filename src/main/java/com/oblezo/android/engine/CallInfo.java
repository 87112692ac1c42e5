package com.oblezo.android.engine;

/**
 * What the phone engine keeps of one call beside its SIP session (the session's "SESSION_KEY"
 * property): the far end, the call state, hold, mute and conference flags, and the call timer.
 */
public final class CallInfo {
    public final String uid;
    private String remoteUser;
    private String displayName;
    private int state;
    private boolean onHold;
    private boolean muted;
    private boolean conference;
    private long timerStart = -1;

    public CallInfo(String uid) {
        this.uid = uid;
    }

    public void setRemoteUser(String remoteUser) {
        this.remoteUser = remoteUser;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** One of CallState's values, 0 before any. */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isOnHold() {
        return onHold;
    }

    public void setOnHold(boolean onHold) {
        this.onHold = onHold;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isConference() {
        return conference;
    }

    public void setConference(boolean conference) {
        this.conference = conference;
    }

    /** Only an answered call can be handed to another party. */
    public boolean isTransferable() {
        return state == CallState.CONNECTED;
    }

    public void startTimer() {
        timerStart = System.currentTimeMillis();
    }

    public void resetTimer() {
        timerStart = -1;
    }
}
