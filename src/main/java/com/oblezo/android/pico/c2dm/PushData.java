/*
 * Holds the fields of one push message through plain getters and setters.
 * AppPrefs.buildPushCallInfo returns one, and C2dmIntentService compares its expiry with the
 * current time to decide whether a push mode is still running. sipHost, sipPort and transportType
 * have setters but no getters in this class.
 */
package com.oblezo.android.pico.c2dm;

/**
 * PushData
 * data of a push message
 */
public final class PushData {
	
	public String getCallId() {
		return callId;
	}
	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}
	public void setCallId(String callId) {
		this.callId = callId;
	}
	public String getCallerNumber() {
		return callerNumber;
	}
	public void setCallerNumber(String callerNumber) {
		this.callerNumber = callerNumber;
	}
	public String getCallerName() {
		return callerName;
	}
	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

    public String getDisplayName() {
    	return displayName;
    }
    public void setDisplayName(String displayName) {
    	this.displayName = displayName;
    }
    public String getReplaceId() {
		return replaceId;
	}
	public void setReplaceId(String replaceId) {
		this.replaceId = replaceId;
	}
	public String getPushType() {
		return pushType;
	}
	public void setPushType(String pushType) {
		this.pushType = pushType;
	}
	public String getToken() {
    	return token;
	}
	public void setToken(String token) {
    	this.token = token;
	}
    /**
     * Compared with new Date().getTime(), so the value is in milliseconds since the epoch; the
     * default 0 counts as expired.
     */
    public long getExpiresAt() {
    	return expiresAt;
    }
    /** The From tag of the call that the push announces, for the Replaces of the answer. */
    public String getFrom() {
    	return from;
    }
    public void setFrom(String from) {
    	this.from = from;
    }
    /** The To tag of the call that the push announces, for the Replaces of the answer. */
    public String getTo() {
    	return to;
    }
    public void setTo(String to) {
    	this.to = to;
    }
    public void setSipHost(String sipHost) {
    	this.sipHost = sipHost;
    }
    public void setSipPort(String sipPort) {
    	this.sipPort = sipPort;
    }
    public void setTransportType(String transportType) {
    	this.transportType = transportType;
    }
	
    private String callId;
    private String callerNumber;
    private String callerName;
    private String displayName;
    private String replaceId;
    private String pushType;
    private String token;
    private long expiresAt;
    private String from;
    private String to;
    /**
     * Write-only within this class, since no getter reads it.
     */
    private String sipHost;
    private String sipPort;
    private String transportType;
};
