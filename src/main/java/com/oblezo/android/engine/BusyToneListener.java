package com.oblezo.android.engine;

import com.oblezo.sip.stack.message.CallEndReason;

/**
 * Ends the call screens once the busy tone of a call answered 486 has played.
 */
final class BusyToneListener extends HangupToneListener {

    BusyToneListener(PhoneCommands engine, CallEndReason reason, int reasonCode) {
        super(engine, reason, reasonCode);
    }
}
