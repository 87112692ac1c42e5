package com.oblezo.android.media;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.ixlator.android.media.auxiliary.AcmveApi;
import com.ixlator.android.media.auxiliary.AddressAC;
import com.ixlator.android.media.auxiliary.CaptureDeviceParamsAC;
import com.ixlator.android.media.auxiliary.CodecAC;
import com.oblezo.log.LogUtils;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * The video engine: channels created at init, started for a call with its codecs and stopped
 * after it, and the views that show the camera and the far end.
 */
public final class VideoEngine {
	private static final String TAG = "VideoEngine";
	private static final Set<Integer> channels = new TreeSet<>();
	private static final Set<Integer> started = new TreeSet<>();
	private static final CaptureDeviceParamsAC camera = new CaptureDeviceParamsAC();

	private VideoEngine() {
	}

	/** Starts the video side of the engine with its channels. */
	public static synchronized void init(Context context, int channelCount) {
		if (AcmveApi.initVideo(context) != 0) {
			throw new IllegalStateException("the video engine did not start");
		}
		for (int i = 0; i < channelCount; i++) {
			Integer channel = new Integer(-1);
			if (AcmveApi.createVideoChannel(channel) == 0) {
				channels.add(channel);
			}
		}
	}

	public static synchronized void deinit() {
		for (int channel : channels) {
			AcmveApi.destroyVideoChannel(channel);
		}
		channels.clear();
		started.clear();
		AcmveApi.terminateVideo();
	}

	/** The codec by its SDP name, in any case; throws for a codec the engine lacks. */
	public static VideoCodec.CODEC_MIME getCodecIndex(String codecName) {
		return VideoCodec.CODEC_MIME.valueOf(codecName.toUpperCase(Locale.US));
	}

	/**
	 * Starts a free channel, receiving with one codec and sending with the other (either may be
	 * null); returns it, or -1 when none is free or the engine refuses.
	 */
	public static synchronized int startChannel(String remoteHost, int remotePort, int localPort,
			VideoCodec receiveCodec, VideoCodec sendCodec) {
		for (int channel : channels) {
			if (started.contains(channel)) {
				continue;
			}
			AddressAC local = new AddressAC();
			local.setRTPPort(localPort);
			local.setRTCPPort(localPort + 1);
			AddressAC remote = new AddressAC();
			remote.setIPHost(remoteHost);
			remote.setRTPPort(remotePort);
			remote.setRTCPPort(remotePort + 1);
			if (receiveCodec != null) {
				AcmveApi.setVideoRecvCodec(channel, toCodec(receiveCodec));
			}
			if (sendCodec != null) {
				AcmveApi.setVideoSendCodec(channel, toCodec(sendCodec));
			}
			if (AcmveApi.setVideoLocalAddress(channel, local) != 0
					|| AcmveApi.setVideoRemoteAddress(channel, remote) != 0
					|| AcmveApi.startVideoChannel(channel) != 0) {
				LogUtils.logError(TAG, "cannot start video channel " + channel);
				return -1;
			}
			started.add(channel);
			return channel;
		}
		return -1;
	}

	public static synchronized int stopChannel(int channel) {
		started.remove(channel);
		return AcmveApi.stopVideoChannel(channel);
	}

	public static synchronized void setCamera(int channel, CaptureDeviceParamsAC.ACMVE_VIDEO_CAPTURE_FACING facing) {
		camera.facing = facing;
	}

	public static synchronized void connectCameraToView(Context context, int channel, ViewGroup view, boolean landscape) {
		camera.landscape = landscape;
		AcmveApi.setVideoCaptureDevice(channel, camera);
		AcmveApi.setVideoView(channel, true, addSurface(context, view));
	}

	public static void disconnectCameraFromView(int channel, ViewGroup view) {
		view.removeAllViews();
		AcmveApi.setVideoView(channel, true, null);
	}

	public static void connectRemoteStreamToView(Context context, int channel, ViewGroup view) {
		AcmveApi.setVideoView(channel, false, addSurface(context, view));
	}

	public static void disconnectRemoteStreamFromView(int channel, ViewGroup view) {
		view.removeAllViews();
		AcmveApi.setVideoView(channel, false, null);
	}

	private static SurfaceView addSurface(Context context, ViewGroup view) {
		SurfaceView surface = new SurfaceView(context);
		view.removeAllViews();
		view.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return surface;
	}

	private static CodecAC toCodec(VideoCodec codec) {
		CodecAC c = new CodecAC();
		c.setCodecMIME(codec.getCodecMime().name());
		return c;
	}
}
