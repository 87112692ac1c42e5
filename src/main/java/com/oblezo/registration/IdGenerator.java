package com.oblezo.registration;

import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.SipHeader;

import java.security.SecureRandom;

/** Call-IDs and tags of the stack's requests, and what the call log asks of a call. */
public final class IdGenerator {
    private static final SecureRandom random = new SecureRandom();

    private IdGenerator() {
    }

    public static String generateCallId(String user) {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + "-" + System.currentTimeMillis() + "@" + user;
    }

    public static String generateTag() {
        return Integer.toHexString(random.nextInt() | 0x10000000);
    }

    /** CallDirection.INCOMING, OUTGOING, or FAILED for an outgoing call that was never answered. */
    public static int getCallDirection(CallSession session) {
        if (session.isIncoming()) {
            return CallDirection.INCOMING;
        }
        return session.wasAnswered() ? CallDirection.OUTGOING : CallDirection.FAILED;
    }

    public static boolean hasSdpBody(CallEndReason response) throws TransportException {
        SipHeader type = response.getContentTypeHeader();
        return response.hasBody() && type != null && type.getValue().toLowerCase().startsWith("application/sdp");
    }

    /** The stack keeps no block list: no caller is blocked here. */
    public static boolean isBlocked(CallSession session) {
        return false;
    }
}
