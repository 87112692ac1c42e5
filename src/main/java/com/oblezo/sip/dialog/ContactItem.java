package com.oblezo.sip.dialog;

import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipUriBuilder;
import com.oblezo.tls.ErrorListener;
import com.oblezo.tls.TransportInfo;

/**
 * What a dialog keeps besides its messages: state, id, the outbound proxy that its requests are
 * resolved through (transportHint), application data, and the listener told of state changes.
 * A transport error on what the dialog sent comes to onTransportError.
 */
public abstract class ContactItem implements ErrorListener {
    DialogState state = DialogState.CREATED;
    StateChangeReason closeReason;
    DialogId dialogId;
    SipUriBuilder transportHint;
    Object applicationData;
    /** the dialog's messages are sent encoded (EncryptionUtils) */
    boolean marked;
    long createdTime = System.currentTimeMillis();
    transient DialogStateListener stateListener;

    public abstract void onRequest(SipMessage message, TransportInfo target) throws TransportException;

    public abstract void timeoutCallback();

    public abstract void dispose();

    public abstract void onTransportError(Throwable error);

    @Override
    public final void onError(Throwable e) {
        onTransportError(e);
    }

    final void setState(DialogState newState, StateChangeReason reason) {
        DialogState old = state;
        state = newState;
        if (newState == DialogState.TERMINATED) {
            closeReason = reason;
        }
        DialogStateListener listener = stateListener;
        if (listener != null && old != newState) {
            listener.onStateChanged((Dialog2) this, old, newState, reason);
        }
    }

    public final DialogState getState() {
        return state;
    }

    public final DialogId getDialogId() {
        return dialogId;
    }


    public final boolean isActive() {
        return state != DialogState.TERMINATED;
    }

    public final void setStateListener(DialogStateListener listener) {
        stateListener = listener;
    }
}
