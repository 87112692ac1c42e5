/*
 * A worker that takes received datagrams from the UdpQueue one at a time. Each datagram is
 * decrypted if it is marked encrypted, then parsed and checked; for requests, the Via is checked
 * against the arrival TransportInfo. The result goes to TransportManager.messageListener. When the
 * queue returns null, the loop ends and the thread exits.
 */
package com.oblezo.tls;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.sip.stack.util.CancelRequestFactory;
import com.oblezo.sip.stack.util.EncryptionUtils;

import java.io.ByteArrayInputStream;

final class UdpParserThread extends Thread {

	UdpParserThread(UdpQueue queue) {
		// threadCount is static, so every worker gets a distinct sequence number in its name.
		super("UdpParserThread#" + threadCount++);
		this.queue = queue;
	}

	public final void run() {
		if (LogUtils.isLoggable(3))
			LogUtils.logDebug("UdpParserAdd", getName() + " started");
		while (true) {
			TransportInfo ti = queue.take();
			// A null TransportInfo is the queue's signal that this thread should stop.
			if (ti == null) {
				break;
			}
			SipMessage msg = null;
			byte[] buff = (byte[])ti.payload;
			boolean isEncripted = EncryptionUtils.isEncrypted(buff);
			
    		if (isEncripted) {
    			try {
    				EncryptionUtils.ensureInitialized();
    				buff = EncryptionUtils.decrypt(buff);
    			}
    			catch (Throwable decEx) {
    				LogUtils.logErrorException("UdpParser", getName() + " Decryption Error", decEx);
    				// A datagram that cannot be decrypted is logged and dropped, and no response
    				// is sent.
    				continue;
    			}
    		}
    		
			ByteArrayInputStream bais = new ByteArrayInputStream(buff);
			// The raw bytes are released from the TransportInfo before it is passed on to the
			// listener.
			ti.payload = null;
			try {
				msg = SipMessage.parse(bais, false);
				msg.readBody(bais);
				if (isEncripted)
					EncryptionUtils.markDecrypted(msg);
				msg.checkHeaders();
				msg.completeParsing();
				if (msg.isRequest())
					TransportManager.checkVia((SipRequest)msg, ti);

			}
			catch (Throwable bpEx) {
				// Short runs of only CR, LF and NUL bytes are logged at debug level instead of as
				// errors.
				if (isKeepAlive(buff)) {
					if (LogUtils.isLoggable(3)) {
						LogUtils.logDebug("UdpParser", getName() + " Seems keep alive message: ### " + toPrintable(buff) + " ###");
					}
				} else
					LogUtils.logErrorException("UdpParser", getName() + " Parsing Error, Message is: ### " + toPrintable(buff) + " ###", bpEx);
				try {
					// msg is non-null only when SipMessage.parse returned, meaning a later step
					// failed. A request can therefore still be answered with a 400, routed by its
					// top Via.
					if (msg != null && msg.isRequest()) {
						SipMessage resp400 = CancelRequestFactory.createBadRequestResponse((SipRequest)msg);
						TransportInfo responseInfo = TransportManager.getResponseTransportInfo(msg.getTopVia(), ti);
						UdpTransport.sendMessage(resp400, responseInfo, /*port*/0);
					}
					continue;
				}
				catch (Throwable tex) {
					LogUtils.logErrorException("UdpParser", "can't send 400 Bad Response", tex);
				}
				continue;
			}
			try {
				TransportManager.messageListener.onMessage(msg, ti);
			}
			catch (Throwable e) {
				// Exceptions from the listener are logged with the decoded buffer, and the loop
				// goes on to the next datagram.
				LogUtils.logErrorException("UdpParser", getName() + " Exception during processing sip message: ----------\r\n" + new String(buff) +  "\r\n--------------\r\n", e);
			}
		}
		if (LogUtils.isLoggable(3))
			LogUtils.logDebug("UdpParserAdd", getName() + " stopped");
	}

	//--------------------------------------------------------------------

	final private UdpQueue queue;
	static int threadCount;

	//--------------------------------------------------------------------

	private static String toPrintable(byte[] b) {
		return new String(b).replace('\n', '.').replace('\r', '~');
	}

	// Short messages made only of CR, LF and NUL bytes are treated as keep-alives
	private static boolean isKeepAlive(byte[] data) {
		// Example: "\r\n\r\n" is 4 qualifying bytes, so the result is true. Eleven CR bytes give
		// false because the buffer is longer than 10.
		if (data.length <= 10) { // short buffer
			for (int i = 0; i < data.length; i++) {
				byte currentByte = data[i];
				if (currentByte != '\r' && currentByte != '\n' && currentByte != 0) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

}
