/*
 * Static UDP transport that keeps the registry of listen points, opens and closes their sockets,
 * and holds the shared receive queue. startQueue must have run before receivers put into the
 * queue. Sends use the current remote address of a TransportInfo: validate and wrong-transport
 * failures are thrown. Offline, closed-endpoint and socket errors go to
 * TransportManager.handleError instead of being thrown.
 */
package com.oblezo.tls;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.util.EncryptionUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicLong;

public final class UdpTransport {

	public static void startQueue(int udpQueueSize) {
		// Replaces the shared queue. Receiver threads read this volatile field on each packet.
		queue = new UdpQueue(udpQueueSize);
	}

	public static void sendMessage(SipMessage message, TransportInfo transpInfo, int port) throws TransportException {
		// Validate its TransportInfo before call to TransportManager
		transpInfo.validate();
		// Send it to current remote address only
		// TransportManager allows to iterate all remote address if necessary
		TransportAddress rAddr = transpInfo.getCurrentRemoteAddress();
		// validate has already ensured that a current address exists.
		if (rAddr.transport != TransportType.UDP) // Such message can be catched in the upper layer, before call to this
			throw new IllegalArgumentException("No UDP transport=" + rAddr.transport);
		// Checks that any UDP endpoint is registered, then checks the closed state of this
		// TransportInfo's own endpoint.
		if (!hasListenPoints()) {
			LogUtils.logError("UdpSend", "Udp transport is off line, try to send: " + transpInfo + " message:" + message.toLogString(true));
			TransportManager.handleError(port, transpInfo, new RuntimeException("UDP transport is off line"));
			return;
		}
		ListenEndpoint lp = transpInfo.getListenPoint(TransportType.UDP);
		if (lp.isClosed()) {
			LogUtils.logError("UdpSend", "Udp transport - listen point closed, try to send: " + transpInfo + " message:" + message.toLogString(true));
			TransportManager.handleError(port, transpInfo, new RuntimeException("UDP transport - listen point closed"));
			return;
		}
		DatagramSocket outSocket = ((UdpListenPoint)lp).socket;
		try {
			byte[] msgBody = message.getBytes();
			// Only getByteLength bytes of the body are sent.
			DatagramPacket packet = new DatagramPacket(msgBody, message.getByteLength());
			packet.setAddress(rAddr.address);
			packet.setPort(rAddr.port);

			// encryption
			boolean encription  = EncryptionUtils.isEncrypted(message);

			message.getCSeq().getMethod().equals("REGISTER");

			StringBuffer sb = new StringBuffer();
			sb.append("\r\n========== Send =============\r\n");
			sb.append("= transport UDP\r\n");
			sb.append("= remote ").append(rAddr.address.getHostAddress()).append(':').append(rAddr.port).append("\r\n");
			sb.append("= local ").append(outSocket.getLocalAddress().getHostAddress())
					.append(':').append(outSocket.getLocalPort()).append("\r\n");

			if(encription)
				sb.append("========= encrypted =========\r\n");
			else
				sb.append("=============================\r\n");


			// The log shows the plaintext before it is encrypted.
			sb.append(new String(packet.getData(), 0, packet.getLength()));
			sb.append("===============================================================\r\n");
			LogUtils.logDebug("UdpSend", sb.toString());

			if(encription) {
				EncryptionUtils.ensureInitialized();
				// setData resets the packet length to the length of the encrypted array.
				packet.setData(EncryptionUtils.encrypt( packet.getData() ) );
			}
			outSocket.send(packet);
			sentCount.incrementAndGet();
		}
		catch (Throwable sockEx) {
			LogUtils.logErrorException("UdpSend", "Send error: " + transpInfo + " " + message.toLogString(true), sockEx);
			// The port argument is passed through to the error handler, and nothing is rethrown.
			TransportManager.handleError(port, transpInfo, sockEx);
		}
	}

	public static void sendRaw(byte[] data, TransportInfo transpInfo) throws TransportException {
	   // Validate its TransportInfo before call to TransportManager
		transpInfo.validate();
		// Send it to current remote address only
		// TransportManager allows to iterate all remote address if necessary
		TransportAddress rAddr = transpInfo.getCurrentRemoteAddress();
		if (rAddr.transport != TransportType.UDP) // Such message can be catched in the upper layer, before call to this
			throw new IllegalArgumentException("No UDP transport=" + rAddr.transport);
		if (!hasListenPoints()) {
			LogUtils.logError("UdpSend", "Udp transport is off line, try to send: " + transpInfo + " raw message");
			TransportManager.handleError(0/*port*/, transpInfo, new RuntimeException("UDP transport is off line"));
			return;
		}
		ListenEndpoint lp = transpInfo.getListenPoint(TransportType.UDP);
		if (lp.isClosed()) {
			LogUtils.logError("UdpSend", "Udp transport - listen point closed, try to send: " + transpInfo + " raw message");
			TransportManager.handleError(0/*port*/, transpInfo, new RuntimeException("UDP transport - listen point closed"));
			return;
		}
		DatagramSocket outSocket = ((UdpListenPoint)lp).socket;
		try {
			// Raw sends are never encrypted and do not increment sentCount.
			DatagramPacket packet = new DatagramPacket(data, data.length);
			packet.setAddress(rAddr.address);
			packet.setPort(rAddr.port);
			LogUtils.logDebug("UdpSend", "Send: " + transpInfo + " raw message");
			outSocket.send(packet);
		}
		catch (Throwable sockEx) {
			LogUtils.logError("UdpSend", "Send error: " + transpInfo + " raw message" + sockEx);
			TransportManager.handleError(0/*port*/, transpInfo, sockEx);
		}
	}

	/**
	 * Removes a listening point.
	 *
	 * @return false if there is no such listening point.
	 */

	public static synchronized boolean close(InetAddress address, int port) {
		UdpListenPoint endpoint = (UdpListenPoint) listenPoints.remove(address, port);
		if (endpoint == null) {
			return false;
		}
		// close() makes hasUsableListenPoint false for TransportInfos that still reference this
		// endpoint.
		endpoint.close();
		UdpReceiverThread rThread = endpoint.receiver;
		// Setting terminate and closing the socket makes the blocked receive fail silently. join
		// then waits for the receiver thread to exit.
		rThread.terminate = true;
		rThread.listenPoint.socket.close();
		try {
			endpoint.receiver .join();
		} catch (InterruptedException ex) {
			// Restores the interrupt status so the caller can still see it.
			Thread.currentThread().interrupt();
		}
		return true;
	}

	/**
	 * Adds a listening point.
	 *
	 * @return false if the listening point is already open.
	 */
	public static synchronized boolean open(InetAddress a, int port, int subnet) throws TransportException {
		// An address and port that are already open return false without creating a socket.
		if (listenPoints.find(a, port) != null) {
			return false;
		}
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket(port , a);
			socket.setReceiveBufferSize(receiveBufferSize);
			socket.setSendBufferSize(sendBufferSize);
			// The receive timeout lets the receiver loop re-check its terminate flag.
			socket.setSoTimeout(soTimeout);
			socket.setTrafficClass(trafficClass);
		}
		catch (SocketException sockEx) {
			if (socket != null)
				socket.close();
			throw new TransportException("Can't open udp socket: host=" + a + " port=" + port, sockEx);
		}
		// The endpoint constructor starts its receiver thread immediately.
		UdpListenPoint endpoint = new UdpListenPoint(a, port, socket);
		endpoint.setSubnet(subnet);
		if (!listenPoints.add(endpoint))
			throw new TransportException("developing error: can't add listen point");
		return true;
	}

	/**
	 * @return the port, or exception.
	 */
	public static int openInPortRange(InetAddress host, int fromPort, int subnet) {
		// The upper bound is fixed at 5080. Example: fromPort 5060 tries 21 ports, and fromPort
		// 5081 tries none and throws. Ports already open or failing to open are skipped.
		for (int port = fromPort; port <= 5080; port++) {
			try {
				if (open(host, port, subnet))
					return port;
			} catch (TransportException ex) {

			}
		}
		// TransportException is thrown without being declared
		throw sneakyThrow(new TransportException("Can't open udp socket in port range: " + fromPort + "..5080 at host: " + host));
	}

	public static void setTrafficClass(int trafficClass) throws TransportException {
		// Applied to every open socket. The first failure stops the loop and leaves the stored
		// value unchanged.
		for (ListenEndpoint lpi : listenPoints.getAll()) {
			try {
				((UdpListenPoint)lpi).socket.setTrafficClass(trafficClass);
			}
			catch (Throwable trafficEx) {
				throw new TransportException("TRAFFIC_CLASS", trafficEx);
			}
		}
		// Later calls to open use this value.
		UdpTransport.trafficClass = trafficClass;
	}

	public final static ListenEndpoint[] getListenPoints() {
		return listenPoints.getAll();
	}
	/**
	 * Closes all UDP listening points.
	 *
	 */
	public static void closeAll() {
		for (ListenEndpoint udpEndPoint: listenPoints.getAll()) {
			try {
				// Each endpoint is closed on its own; failures are ignored so the rest are still
				// closed.
				close(udpEndPoint.getAddress(), udpEndPoint.getPort());
			} catch (Throwable e) {
				// Nothing to do
			}
		}
	}
	/**
	 * True whenever any UDP endpoint is registered, whatever its address.
	 */
	private static boolean hasListenPoints() { return listenPoints.getAll().length > 0; }

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	//----------------------------------------------------------------------
	public static volatile UdpQueue queue;
	private static int receiveBufferSize = 256 * 1024;
	private static int sendBufferSize = 256 * 1024;
	private static int soTimeout = 1000;
	private static int trafficClass = 1;
	final private static ListenPointRegistry listenPoints    = new ListenPointRegistry();
	// Store message statistic
	final static AtomicLong sentCount    = new AtomicLong();
	final static AtomicLong receivedCount    = new AtomicLong();

}
