package com.oblezo.android.pico.calls;

import com.oblezo.registration.CallSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls that were answered and have not ended yet, in the order they were answered.
 */
public final class CallTracker {
    private static final List<CallSession> calls = new ArrayList<CallSession>();

    private CallTracker() {
    }

    public static synchronized void onCallStarted(CallSession session) {
        if (!calls.contains(session)) {
            calls.add(session);
        }
    }

    public static synchronized void onCallEnded(CallSession session) {
        calls.remove(session);
    }

    public static synchronized void onAllCallsEnded() {
        calls.clear();
    }
}
