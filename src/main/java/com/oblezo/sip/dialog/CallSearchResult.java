package com.oblezo.sip.dialog;

import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.tls.TransportInfo;

/** Asked before each request of the dialog's transactions goes out; false holds it back. */
public interface CallSearchResult {

    boolean acceptRequest(Dialog2 dialog, SipRequest request, TransportInfo target);
}
