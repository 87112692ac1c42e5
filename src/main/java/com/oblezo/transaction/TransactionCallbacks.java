/*
 * Lists the events a ClientTransaction reports to its owner: responses, response and proceeding
 * timeouts, and transport errors. acceptRequest is a last check, and a false result stops start()
 * before the first send.
 */
package com.oblezo.transaction;

import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.tls.TransportInfo;

public interface TransactionCallbacks {
    
    void onResponse(ClientTransaction transaction, CallEndReason msg, TransportInfo connectionInfo);

    void onResponseTimeout(ClientTransaction transaction);

    void onTransportError(ClientTransaction transaction, Throwable ex);

    void onProceedingTimeout(ClientTransaction transaction);

    boolean acceptRequest(SipRequest sipRequest, TransportInfo connectionInfo);

}
