package com.oblezo.android.media;

import com.oblezo.sdp.model.MediaDescription;

/**
 * An RTP session used to transfer media data between two peers.
 */
public abstract class RTPSession {
	/** The directions in which media flows. */
	public enum DuplexMode {
		BOTH
	}

	public enum RTPSessionType {
		AUDIO,
		VIDEO
	}

	/**
	 * Engine channel id, assigned by the subclass when it starts.
	 */
	protected int channel;
	public RTPSessionType rtpSessionType;

	public int getChannel() {
		return channel;
	}

	public void setChannel(final int channel) {
		this.channel = channel;
	}

	/**
	 * init() runs here before subclass field initializers, so overrides must not rely on their own
	 * fields.
	 */
	public RTPSession() {
		this.rtpSessionType = RTPSessionType.AUDIO;
		init();
	}

	public abstract void close();

	public abstract void init();

	public abstract void sendDtmf(final int key, boolean use2833);

	public abstract void setMute(final boolean onOff);

	public abstract void start(final MediaDescription remoteSdp,
			final MediaDescription localSdp, final DuplexMode mode,
			final boolean useSameIp);
}
