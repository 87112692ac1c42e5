/*
 * Holds one missed call as a Serializable object so it can travel as an Intent extra of the
 * broadcast. Every field is final and is set once by the constructor.
 */
package com.ixlator.android.cmpnsclient.data;

import java.io.Serializable;

/**
 * A missed call as the MISSED_CALL broadcast carries it to the app's call log.
 */
public final class MissedCall implements Serializable {

    /**
     * Fixed at 1, so the receiving side reads the serialized object only if its copy of this class
     * also declares 1.
     */
    private static final long serialVersionUID = 1L;

    private final String caller;
    private final String callerName;
    private final long callTime;
    private final String callId;
    private final String replaceId;

    public MissedCall(String caller, String callerName, long callTime, String callId, String replaceId) {
        this.caller = caller;
        this.callerName = callerName;
        this.callTime = callTime;
        this.callId = callId;
        this.replaceId = replaceId;
    }

    public String getCaller() {
        return caller;
    }

    public long getCallTime() {
        return callTime;
    }

    public String getCallId() {
        return callId;
    }

    public String getReplaceId() {
        return replaceId;
    }

    @Override
    public String toString() {
        // Quotes the string fields, such as caller='123', and shows callTime as the raw number.
        return "MissedCall{caller='" + caller + "', callerName='" + callerName + "', callTime=" + callTime
                + ", callId='" + callId + "', replaceId='" + replaceId + "'}";
    }
}
