package com.oblezo.registration;

import com.oblezo.sip.stack.message.SipRequest;

/** The stack listener that the application registers (RegistrationManager.setStackListener). */
public interface StackListener {

    /** A MESSAGE out of any dialog, once answered 200. */
    void onMessage(SipRequest message);
}
