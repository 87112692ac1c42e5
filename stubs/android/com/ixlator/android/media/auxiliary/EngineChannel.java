package com.ixlator.android.media.auxiliary;

import com.oblezo.android.media.RTPChannelNotActive;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the native voice and video engine (see README, Stand-ins): one engine
 * channel. It keeps what was set on the channel and, while started, receives the RTP that reaches
 * its local port, counting packets and losses from the sequence numbers.
 */
final class EngineChannel {
	final AddressAC local = new AddressAC();
	final AddressAC remote = new AddressAC();
	CodecAC sendCodec;
	final List<CodecAC> recvCodecs = new ArrayList<>();
	OPUSParamsAC opus = new OPUSParamsAC();
	SRTPParamsAC txSrtp;
	SRTPParamsAC rxSrtp;
	int hold = EnumsAC.HoldMode.HOLD_SND_AND_RCV.getValue();
	boolean qos;
	RTPChannelNotActive notActiveCallback;

	private DatagramSocket socket;
	private Thread receiver;
	private int received;
	private long highestSeq = -1;
	private long firstSeq = -1;
	private int periodReceived;
	private long periodFirstSeq = -1;
	private long lastPacketAt;
	boolean reportedInactive;

	boolean isStarted() {
		return socket != null;
	}

	/** Binds the local RTP port (0 takes a free one and writes it back) and starts receiving. */
	synchronized void start() throws IOException {
		socket = new DatagramSocket(null);
		socket.setReuseAddress(false);
		socket.bind(new InetSocketAddress(local.getRTPPort()));
		local.setRTPPort(socket.getLocalPort());
		final DatagramSocket s = socket;
		lastPacketAt = System.currentTimeMillis();
		receiver = new Thread(() -> receive(s), "engine-rtp-" + local.getRTPPort());
		receiver.setDaemon(true);
		receiver.start();
	}

	/** Returns once the port is free: the socket closes when its receiving thread has left it. */
	void stop() {
		DatagramSocket s;
		Thread t;
		synchronized (this) {
			s = socket;
			t = receiver;
			socket = null;
		}
		if (s != null) {
			s.close();
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void receive(DatagramSocket s) {
		byte[] buf = new byte[2048];
		DatagramPacket p = new DatagramPacket(buf, buf.length);
		while (!s.isClosed()) {
			try {
				s.receive(p);
			} catch (IOException e) {
				return;
			}
			// RTP version 2 with at least the fixed header
			if (p.getLength() >= 12 && (buf[0] & 0xc0) == 0x80) {
				onRtp(((buf[2] & 0xff) << 8) | (buf[3] & 0xff));
			}
		}
	}

	private synchronized void onRtp(int seq) {
		lastPacketAt = System.currentTimeMillis();
		received++;
		periodReceived++;
		long ext;
		if (highestSeq < 0) {
			ext = seq;
			firstSeq = seq;
		} else {
			int delta = (int) ((seq - highestSeq) & 0xffff);
			// a small step back is a late or repeated packet: counted, not extending the sequence
			ext = delta < 0x8000 ? highestSeq + delta : highestSeq;
		}
		if (periodFirstSeq < 0) {
			periodFirstSeq = ext;
		}
		highestSeq = Math.max(highestSeq, ext);
	}

	synchronized void fillStatistics(NetworkStatisticsAC stats) {
		stats.packetsReceived = received;
		stats.packetsLost = highestSeq < 0 ? 0 : (int) Math.max(0, highestSeq - firstSeq + 1 - received);
	}

	/**
	 * The share of the packets expected since the last call that arrived, 0 to 100, or -1 when
	 * none arrived.
	 */
	synchronized int takeScore() {
		if (periodFirstSeq < 0) {
			return -1;
		}
		long expected = highestSeq - periodFirstSeq + 1;
		int score = (int) Math.min(100, periodReceived * 100 / expected);
		periodReceived = 0;
		periodFirstSeq = -1;
		return score;
	}

	synchronized long silentFor(long now) {
		return now - lastPacketAt;
	}
}
