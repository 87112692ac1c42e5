package com.oblezo.ws.hostlynx.services.integration.client.v2;

/**
 * One call of a getCallInfo answer: caller, call id, GMT time in milliseconds and the id of the
 * call it replaces.
 */
public class CallInfoDetails {

    private String caller;
    private String callId;
    private long gmtTime;
    private String replaces;

    public CallInfoDetails(String caller, String callId, long gmtTime, String replaces) {
        this.caller = caller;
        this.callId = callId;
        this.gmtTime = gmtTime;
        this.replaces = replaces;
    }

    public String getCaller() {
        return caller;
    }

    public String getCallId() {
        return callId;
    }

    public long getGmtTime() {
        return gmtTime;
    }

    public String getReplaces() {
        return replaces;
    }
}
