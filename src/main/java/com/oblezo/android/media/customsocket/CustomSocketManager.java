package com.oblezo.android.media.customsocket;

import com.oblezo.log.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Relays a channel's RTP between the engine, on loopback, and the far end through the app's own
 * socket on the channel's local port, for the channels started with viaRelay.
 */
public final class CustomSocketManager {
	private static final String TAG = "CustomSocket";
	private static final Map<Integer, DatagramSocket[]> relays = new HashMap<>();

	private CustomSocketManager() {
	}

	/**
	 * Returns null, and the engine talks to the far end itself, unless viaRelay is set.
	 */
	public static synchronized CustomSocketInfo startChannel(int channel, String remoteHost, int remotePort,
			int localPort, boolean viaRelay, boolean audio) {
		if (!viaRelay) {
			return null;
		}
		stopChannel(channel);
		try {
			InetAddress loopback = InetAddress.getByName("127.0.0.1");
			DatagramSocket outside = new DatagramSocket(localPort);
			DatagramSocket engineSide = new DatagramSocket(0, loopback);
			// a free loopback port for the engine to receive on
			DatagramSocket probe = new DatagramSocket(0, loopback);
			int engineReceivePort = probe.getLocalPort();
			probe.close();
			InetSocketAddress far = new InetSocketAddress(remoteHost, remotePort);
			InetSocketAddress engine = new InetSocketAddress(loopback, engineReceivePort);
			forward(outside, engineSide, engine, (audio ? "audio" : "video") + "-in-" + channel);
			forward(engineSide, outside, far, (audio ? "audio" : "video") + "-out-" + channel);
			relays.put(channel, new DatagramSocket[] { outside, engineSide });
			return new CustomSocketInfo(engineReceivePort, engineSide.getLocalPort());
		} catch (IOException e) {
			LogUtils.logErrorException(TAG, "cannot relay channel " + channel, e);
			return null;
		}
	}

	public static synchronized void stopChannel(int channel) {
		DatagramSocket[] sockets = relays.remove(channel);
		if (sockets != null) {
			sockets[0].close();
			sockets[1].close();
		}
	}

	/** Sends what arrives on from to the target through via, until the sockets close. */
	private static void forward(final DatagramSocket from, final DatagramSocket via, final InetSocketAddress target,
			String name) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[2048];
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				while (true) {
					p.setLength(buf.length);
					from.receive(p);
					try {
						via.send(new DatagramPacket(buf, p.getLength(), target));
					} catch (IOException e) {
						if (via.isClosed()) {
							return;
						}
						LogUtils.logErrorException(TAG, "send failed on " + name, e);
					}
				}
			} catch (IOException e) {
				// closed by stopChannel
			}
		}, name);
		t.setDaemon(true);
		t.start();
	}
}
