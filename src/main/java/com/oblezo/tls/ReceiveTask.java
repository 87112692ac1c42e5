package com.oblezo.tls;

import com.oblezo.sip.stack.message.SipMessage;

/**
 * Passes incoming message to the message listener.
 */
final class ReceiveTask implements Runnable {
    /**
     * Carries one parsed message and its transport to TransportManager.messageListener on an
     * executor thread.
     */
    SipMessage message;
    TransportInfo transportInfo;

    public ReceiveTask(SipMessage input, TransportInfo info) {
        message = input;
        transportInfo = info;
    }

    @Override
    public final void run() {
        // message can be a request or a response
        TransportManager.messageListener.onMessage(message, transportInfo);
    }
}
