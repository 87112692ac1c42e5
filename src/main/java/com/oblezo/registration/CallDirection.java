package com.oblezo.registration;

/** The direction of a call for the call log (IdGenerator.getCallDirection). */
public final class CallDirection {
    public static final int OUTGOING = 1;
    public static final int INCOMING = 2;
    /** an outgoing call that was never answered */
    public static final int FAILED = 3;

    private CallDirection() {
    }
}
