/*
 * A UDP listen endpoint that owns its bound socket and starts a receiver thread as soon as it is
 * built. stopReceiver blocks until that thread ends, and restartReceiver replaces it.
 */
package com.oblezo.tls;

import java.net.DatagramSocket;
import java.net.InetAddress;

public final class UdpListenPoint extends ListenEndpoint {

	UdpListenPoint(InetAddress address, int port, DatagramSocket socket) {
		this.address = address;
		this.port = port;
		this.socket = socket;
		receiver = new UdpReceiverThread(this);
		receiver.start();
	}

	@Override
	public final TransportType getTransport() { return TransportType.UDP; }

	public final Object getSocket() { return socket; }

	public final void stopReceiver() {
		receiver.stopAndWait();
	}

	public final void restartReceiver() {
		// A new thread object is needed because a Thread can be started only once.
		receiver = new UdpReceiverThread(this);
		receiver.start();
	}

	//--------------------------------------------------------------------

	DatagramSocket socket;
	UdpReceiverThread receiver;

}
