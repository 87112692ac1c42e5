package com.oblezo.android.media;

/**
 * The engine's report that a channel stopped receiving RTP (notActive true), or receives again.
 */
public interface RTPChannelNotActive {
	void channelNotActive(int channelId, boolean notActive);
}
