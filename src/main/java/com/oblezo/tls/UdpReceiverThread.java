/*
 * A receiver loop for one UDP listen point. It reads each datagram into a reusable buffer, copies
 * it into its own array, and wraps it in a TransportInfo. It then logs the datagram and puts it on
 * UdpTransport.queue for the parser threads. The loop checks the terminate flag between receives,
 * so it depends on the socket timing out or being closed. stopAndWait sets the flag and blocks
 * until run marks itself finished.
 */
package com.oblezo.tls;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.util.EncryptionUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public final class UdpReceiverThread extends Thread {

	public UdpReceiverThread(UdpListenPoint lp) {
		super("UdpReceiverThread listen point=" + lp.address.getHostAddress() + ":" + lp.port);
		// Datagrams longer than 20480 bytes are truncated by DatagramSocket.receive.
		receiveBuffer = new byte[20480];
		listenPoint = lp;
	}

	public final synchronized void stopAndWait() {
		// joinRequested tells run to notify this monitor once it has finished.
		joinRequested = true;
		terminate = true;
		while (!finished) {
			try {
				wait();
			}
			catch (InterruptedException e) {}
		}
	}

	public final void run() {
		if (LogUtils.isLoggable(3))
			LogUtils.logDebug("UdpReceiverAdd", getName() + " started");
		DatagramPacket dp = new DatagramPacket(receiveBuffer, receiveBuffer.length);
		while (!terminate) {
			try {
				// receive shrinks the packet length to the last datagram, so it must be reset
				// before each call.
				dp.setLength(receiveBuffer.length);
				listenPoint.socket.receive(dp);
			}
			catch (InterruptedIOException timeoutEx) { // receive timeout; the loop re-checks the terminate flag
				continue;
			}
			catch (IOException ioEx) {
				// After close sets terminate and closes the socket, the resulting error is
				// expected and not logged.
				if (!terminate) {
					LogUtils.logErrorException("UdpReceive", getName() + " inSocket.receive error: ", ioEx);
				}
				continue;
			}
			byte[] rawMsg;
			TransportInfo ti;
			try {
				// Note: For UDP we do not parse message here for performance
				// Parsing is done by UdpParserThread
				int len = dp.getLength();
				if (len == 0) {
					LogUtils.logInfo("UdpReceive", "dropped packet with zero length");
					continue;
				}
				// A copy is needed because receiveBuffer is overwritten by the next datagram while
				// a parser thread may still be reading this one.
				rawMsg = new byte[len];
				System.arraycopy(receiveBuffer, 0, rawMsg, 0, len);
				InetAddress remoteAddress = dp.getAddress();
				ti = new TransportInfo(remoteAddress, dp.getPort(), listenPoint);
				ti.setPayload(rawMsg); // UdpParserThread creates ByteArrayInputStream then and parse it
			}
			catch (Throwable bfEx) {
				// rawMsg is lost for this packet
				LogUtils.logErrorException("UdpReceive", "buffer copy", bfEx);
				continue;
			}
			// Logging decrypts its own copy; the parser thread decrypts the payload separately.
			String msg = new String(rawMsg);
			try {
				StringBuffer sb = new StringBuffer();
				sb.append("\r\n========== Received =========\r\n");
				sb.append("= transport UDP\r\n");
				sb.append("= remote ").append(dp.getAddress().getHostAddress()).append(':').append(dp.getPort()).append("\r\n");
				sb.append("= local ").append(listenPoint.address.getHostAddress()).append(':').append(listenPoint.port).append("\r\n");
				// encryption
				if(EncryptionUtils.isEncrypted(rawMsg)) {
					sb.append("========= encrypted =========\r\n");
					EncryptionUtils.ensureInitialized();
					sb.append(new String(EncryptionUtils.decrypt(rawMsg)));
					sb.append("===============================================================\r\n");
				}else {
				    sb.append("=============================\r\n");
				    sb.append(msg).append("===============================================================\r\n");
				}
				LogUtils.logDebug("UdpReceive", sb.toString());
			}
			catch (Throwable lEx) {
				LogUtils.logErrorException("UdpReceive", "message print", lEx);
			}
			try {
				// The count is incremented even when put then rejects the packet on overflow.
				UdpTransport.receivedCount.getAndIncrement();
				UdpTransport.queue.put(ti);
			}
			catch (Throwable qEx) {
				LogUtils.logErrorException("UdpReceive", "queue error", qEx);
			}
		}
		if (LogUtils.isLoggable(3))
			LogUtils.logDebug("UdpReceiverAdd", getName() + " stopped");
		// finished is set after the loop. notifyAll runs only when stopAndWait has asked for it.
		finished = true;
		if (joinRequested)
			synchronized (this) {
				notifyAll();
			}
	}

	//--------------------------------------------------------------------
	byte[] receiveBuffer;
	UdpListenPoint listenPoint;
	volatile boolean     terminate;
	volatile boolean     joinRequested;
	volatile boolean     finished;

}
