package com.oblezo.sip.stack.message;

/**
 * The Replaces header of an INVITE (RFC 3891): the dialog that the new call takes the place of,
 * by its Call-ID and tags.
 */
public class ReplacesHeader extends SipHeader {
    private final String callId;
    private final String toTag;
    private final String fromTag;
    private final boolean earlyOnly;

    public ReplacesHeader(String callId, String toTag, String fromTag, boolean earlyOnly) {
        super("Replaces");
        this.callId = callId;
        this.toTag = toTag;
        this.fromTag = fromTag;
        this.earlyOnly = earlyOnly;
    }

    @Override
    protected String formatValue() {
        return callId + ";to-tag=" + toTag + ";from-tag=" + fromTag + (earlyOnly ? ";early-only" : "");
    }
}
