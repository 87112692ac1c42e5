package com.oblezo.sip.dialog;

import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.tls.TransportInfo;

/** The request filter of a dialog that sets none: every request goes out. */
final class DefaultCallSearchResult implements CallSearchResult {

    @Override
    public boolean acceptRequest(Dialog2 dialog, SipRequest request, TransportInfo target) {
        return true;
    }
}
