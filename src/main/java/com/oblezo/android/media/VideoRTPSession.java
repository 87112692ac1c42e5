/*
 * Runs the video part of an RTP session on VideoEngine. start matches codec names from a
 * MediaDescription against VideoCodecList, copying the H264 profile-level-id from the fmtp where
 * it applies. It then starts an engine channel, and if that first attempt returns -1 it stops
 * channels 0 and 1 and tries once more. close and stop tear the channel down. DTMF and mute do
 * nothing for video.
 */
package com.oblezo.android.media;

import android.view.SurfaceView;

import com.ixlator.android.media.auxiliary.CaptureDeviceParamsAC;
import com.oblezo.sdp.model.MediaDescription;
import com.oblezo.log.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class VideoRTPSession extends RTPSession {
	private static final String TAG = "VideoRTPSession";
	public static boolean videoInCall = false;
	/**
	 * Holds the description last passed to start.
	 */
	public MediaDescription outCodec;

	/**
	 * Returns null if the codec name lookup throws or no available codec has a matching MIME. For
	 * H264 it applies the remote fmtp.
	 */
	private VideoCodec getReceiveCodec(MediaDescription md) {

		// Set decoder codec
		VideoCodec codec = null;
		VideoCodec.CODEC_MIME incomingCodecMime = null;
		try {

			incomingCodecMime = VideoEngine.getCodecIndex(md.getCodecName());

		} catch (Exception err) {
			LogUtils.logErrorException(TAG, "Could not get codex index", err);
			return null;

		}

		ArrayList<VideoCodec> videoCodecs = VideoCodecList.getInstance()
				.getAvailableCodecs();
		// This first pass only logs each available codec; the matching is done by the second loop.
		for (Iterator<VideoCodec> iterator = videoCodecs.iterator();
			 iterator.hasNext(); ) {
			LogUtils.logDebug(TAG, "codec: "+iterator.next().toString());
		}
		for (Iterator<VideoCodec> iterator = videoCodecs.iterator();
			 iterator.hasNext(); ) {
			VideoCodec videoCodec = iterator.next();

			// Takes the first codec in list order whose MIME matches.
			if (videoCodec.getCodecMime() == incomingCodecMime) {
				codec = videoCodec;
				break;
			}
		}

		if (codec == null) {
			return null;
		}

		if (incomingCodecMime == VideoCodec.CODEC_MIME.H264) {
			String remoteFmtp = md.getRemoteFmtp();
			LogUtils.logDebug(TAG, "remoteFmtp: " + remoteFmtp);
			updateH264Codec(remoteFmtp, codec);
		}

		LogUtils.logDebug(TAG, "codec returned: " + codec.toString());
		return codec;

	}

	/**
	 * Same lookup as getReceiveCodec, except that for H264 it applies the local fmtp instead of
	 * the remote one.
	 */
	private VideoCodec getSendCodec(MediaDescription md) {

		VideoCodec codec = null;
		VideoCodec.CODEC_MIME outgoingCodecMime = null;
		try {

			outgoingCodecMime = VideoEngine.getCodecIndex(md.getCodecName());

		} catch (Exception err) {
			LogUtils.logErrorException(TAG, "Could not get codex index", err);
			return null;

		}
		ArrayList<VideoCodec> videoCodecs = VideoCodecList.getInstance()
				.getAvailableCodecs();
		for (Iterator<VideoCodec> iterator = videoCodecs.iterator();
			 iterator.hasNext(); ) {
			LogUtils.logDebug(TAG, "codec: "+iterator.next().toString());
		}
		for (Iterator<VideoCodec> iterator = videoCodecs.iterator();
			 iterator.hasNext(); ) {
			VideoCodec videoCodec = iterator.next();

			if (videoCodec.getCodecMime() == outgoingCodecMime) {
				codec = videoCodec;
				break;
			}
		}

		if (codec == null) {
			return null;
		}

		if (outgoingCodecMime == VideoCodec.CODEC_MIME.H264) {
			String localFmtp = md.getLocalFmtp();
			LogUtils.logDebug(TAG, "localFmtp: " + localFmtp);
			updateH264Codec(localFmtp, codec);
		}
		LogUtils.logDebug(TAG, "codec returned: " + codec.toString());
		return codec;

	}


	/**
	 * A null fmtp, or one without "profile-level-id=", leaves the codec unchanged. Otherwise the
	 * key's value, up to the next ';' or space, becomes the profile level. For example,
	 * "packetization-mode=1;profile-level-id=42e01f" gives "42e01f".
	 */
	private void updateH264Codec(String remoteFmtp, VideoCodec codex) {
		String profileLevelId = null;
		if (remoteFmtp == null) {
			LogUtils.logDebug(TAG,"fmtp is null");
		} else if (remoteFmtp.contains("profile-level-id=")) {
			profileLevelId = remoteFmtp.replaceAll(".*profile-level-id=([^;\\s]*).*", "$1");
			LogUtils.logDebug(TAG,"profileLevelId: "+profileLevelId);
			codex.setProfileLevel(profileLevelId);
		}
		else {
			LogUtils.logDebug(TAG,"fmtp is:" + remoteFmtp);
		}
	}

	@Override
	public void close() {

		VideoEngine.stopChannel(channel);

	}

	@Override
	public void init() {
		LogUtils.logDebug(TAG, "init VideoRTPSession");
		rtpSessionType = RTPSessionType.VIDEO;
	}

	@Override
	public void sendDtmf(int event, boolean isOut) {
		// DTMF is not sent over the video channel
	}

	@Override
	public void setMute(boolean mute) {
		// Mute is not applied to the video channel
	}

	/**
	 * Camera facing, front by default; setVideoDirection replaces it.
	 */
	private CaptureDeviceParamsAC.ACMVE_VIDEO_CAPTURE_FACING facing = CaptureDeviceParamsAC.ACMVE_VIDEO_CAPTURE_FACING.ACMVE_CAMERA_FACING_FRONT;


	public void setVideoDirection( CaptureDeviceParamsAC.ACMVE_VIDEO_CAPTURE_FACING f) {

		facing = f;
	}

	public void start(SurfaceView insetView, SurfaceView mainView) {

	}

	@Override
	public void start(MediaDescription outCodec, MediaDescription termCodec,
					  DuplexMode duplexMode, boolean holdNeedsSilence) {


		VideoCodec outgoingCodec = null;
		this.outCodec = outCodec;

        LogUtils.logDebug(TAG, "start VideoRTPSession");
		// getSendCodec (local fmtp) gives remoteCodec, and getReceiveCodec (remote fmtp) gives
		// outgoingCodec. They are passed to startChannel in the order outgoingCodec, then
		// remoteCodec. Either may be null.
		VideoCodec remoteCodec =  getSendCodec(outCodec);
		outgoingCodec  = getReceiveCodec(outCodec);


		// CONNECT Media channels
		LogUtils.logDebug(TAG, "--->>> Calling startChannel for Video with "
				+ outCodec.toString());

		this.channel = VideoEngine.startChannel(
				outCodec.getHost(), outCodec.getPort(),
				outCodec.getLocalPort(), outgoingCodec,remoteCodec);
		LogUtils.logDebug(TAG, "--->>> Channel " + this.channel + " started");
		// On a -1 result, channels 0 and 1 are stopped by fixed id, whichever session owns them,
		// and the start is tried exactly once more with the same arguments.
		if (this.channel == -1){  //try again
			LogUtils.logError(TAG, "startChannel returned -1, close channel and retry");
			VideoEngine.stopChannel(0);
			VideoEngine.stopChannel(1);
			this.channel = VideoEngine.startChannel(
					outCodec.getHost(), outCodec.getPort(),
					outCodec.getLocalPort(), outgoingCodec,remoteCodec);
			LogUtils.logDebug(TAG, "--->>> Channel " + this.channel + " started");
		}

		// If the retry also fails, channel stays -1. stop then skips the engine, but close still
		// passes -1 to stopChannel.
		if (this.channel == -1) {
			LogUtils.logError(TAG, "start channel failed");
		}
	}

	/**
	 * Guards against -1 so that a session that never started does not stop a channel.
	 */
	public void stop() {
		if (this.channel != -1) {
			VideoEngine.stopChannel(this.channel);
		}
	}
}
