package com.oblezo.sip.dialog;

import com.oblezo.sip.stack.message.SipMessage;

/**
 * Call-ID with the local and remote tags (RFC 3261 12). The sender of an incoming message is the
 * remote side: the From of a request, the To of a response; an outgoing message is sent by the
 * local side.
 */
public final class DialogId {
    final String callId;
    private final String localTag;
    private final String remoteTag;
    private final boolean withTags;

    public DialogId(SipMessage message, boolean incoming) {
        this(message, incoming, false);
    }

    public DialogId(SipMessage message, boolean incoming, boolean withTags) {
        callId = message.getCallId();
        String fromTag = message.getFromHeader().getParameter("tag");
        String toTag = message.getToHeader().getParameter("tag");
        String senderTag = message.isRequest() ? fromTag : toTag;
        String otherTag = message.isRequest() ? toTag : fromTag;
        localTag = incoming ? otherTag : senderTag;
        remoteTag = incoming ? senderTag : otherTag;
        this.withTags = withTags;
    }

    public String getLocalTag() {
        return localTag;
    }

    public String getRemoteTag() {
        return remoteTag;
    }

    public boolean hasLocalTag() {
        return localTag != null;
    }

    public boolean hasRemoteTag() {
        return remoteTag != null;
    }

    /** The Call-ID, with the tags when the dialog ids are built with them. */
    public String getValue() {
        return withTags ? callId + ";" + localTag + ";" + remoteTag : callId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DialogId)) {
            return false;
        }
        DialogId d = (DialogId) o;
        return callId.equals(d.callId) && java.util.Objects.equals(localTag, d.localTag)
                && java.util.Objects.equals(remoteTag, d.remoteTag);
    }

    @Override
    public int hashCode() {
        return callId.hashCode();
    }

    @Override
    public String toString() {
        return callId + " local=" + localTag + " remote=" + remoteTag;
    }
}
