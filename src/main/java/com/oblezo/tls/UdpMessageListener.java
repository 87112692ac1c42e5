/*
 * Callback that receives each parsed UDP SIP message together with the TransportInfo it arrived
 * on.
 */
package com.oblezo.tls;

import com.oblezo.sip.stack.message.SipMessage;

public interface UdpMessageListener {

	public void onMessage(SipMessage message, TransportInfo info);

}
