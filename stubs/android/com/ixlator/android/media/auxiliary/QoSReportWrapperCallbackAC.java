package com.ixlator.android.media.auxiliary;

/**
 * Stand-in for the native voice engine's binding (see README, Stand-ins): the call quality of a
 * channel, a score from 0 (none of the expected RTP arrived) to 100 (all of it).
 */
public interface QoSReportWrapperCallbackAC {
	void QoSReportWrapperCallback(int channelId, int score);
}
